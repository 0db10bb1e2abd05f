/*
 * A per-process singleton facade over com.alipay.iot.sdk.APIManager. initialize first checks that
 * the IoT service app is installed, then delegates, keeping the service's general interface only
 * on success. The device and report methods look the inner manager up on every call.
 * getInstance(Context) must run before the no-argument getInstance.
 */
package com.alipay.iot.sdk.api;

import android.content.Context;

import com.alipay.iot.sdk.utils.AlipayIoTLogger;
import com.alipay.iot.sdk.utils.ErrorCode;
import com.alipay.iot.sdk.utils.SystemUtils;

import java.util.Map;

/**
 * The IoT SDK's entry point by context: initialize with an app id, then the device's SN, id and collection reports,
 * all over com.alipay.iot.sdk.APIManager.
 */
public class APIManager {
    private static final String TAG = "UniAPIManager";
    private static APIManager sInstance;

    private final Context context;
    /**
     * Set while an initialize is running.
     */
    private InitFinishCallback finishCallback;
    /**
     * The service's general binder once the device is activated.
     */
    private Object mBinderPoolInterface;

    private APIManager(Context context) {
        // Keeps the application context, which outlives an activity passed in, and falls back to
        // the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized APIManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (sInstance == null) {
            sInstance = new APIManager(context);
        }
        return sInstance;
    }

    /**
     * Null until getInstance(Context) ran.
     */
    public static synchronized APIManager getInstance() {
        return sInstance;
    }

    /**
     * Without the IoT service app installed the initialize fails at once (-201).
     */
    public void initialize(String appId, final InitFinishCallback callback) {
        // A null version means the package was not found, so the inner manager is never asked.
        if (SystemUtils.getVersionFromPackage(context, "com.alipay.iot.service") == null) {
            AlipayIoTLogger.e(TAG, ErrorCode.getReadableErrorMessage(ErrorCode.DetectionErrorCode.LOCAL_SERVICE_NOT_INSTALL_ERROR.value()));
            if (callback != null) {
                callback.initFinished(false);
            }
            return;
        }
        // Holds the caller's callback until the delegated initialize finishes or throws; both
        // paths clear it.
        finishCallback = callback;
        try {
            com.alipay.iot.sdk.APIManager.getInstance().initialize(context, appId,
                new com.alipay.iot.sdk.InitFinishCallback() {
                    @Override
                    public void initFinished(boolean success) {
                        // On failure the stored binder is set to null, so a failed re-initialize
                        // also drops the one from an earlier success.
                        mBinderPoolInterface = success
                            ? com.alipay.iot.sdk.APIManager.getInstance().getGeneralInterface() : null;
                        finishCallback = null;
                        if (callback != null) {
                            callback.initFinished(success);
                        }
                    }
                });
        } catch (com.alipay.iot.sdk.APIManager.APIInitException e) {
            AlipayIoTLogger.e(TAG, "initialize failed", e);
            // The exception path reports false just as the not-installed path does.
            finishCallback = null;
            if (callback != null) {
                callback.initFinished(false);
            }
        }
    }

    /**
     * Each forwarding method asks the inner manager's APIs directly, so what it returns depends on
     * that manager's current state.
     */
    public String getDeviceSN() {
        return com.alipay.iot.sdk.APIManager.getInstance().getDeviceAPI().getDeviceSn();
    }

    public String getDeviceId() {
        return com.alipay.iot.sdk.APIManager.getInstance().getDeviceAPI().getDeviceId();
    }

    public void collectionReport(String category, String key, Map<String, String> params) {
        com.alipay.iot.sdk.APIManager.getInstance().getCollectionAPI().report(category, key, params);
    }
}
