/*
 * Wraps a face-payment service in another package behind a local facade: it binds to that service
 * by action and package, then forwards detect, verify, feature, booth, query, call and command
 * requests through the ISmile2PayService proxy. Most public methods post work to one serial worker
 * Handler, so binding, remote calls and the shared callback fields change in queue order. When the
 * proxy is null, a task binds first, blocking up to TIMEOUT seconds, and then runs or re-posts the
 * matching do* method. Pending callbacks wait in two maps keyed by zimId, and handleException
 * fails them on errors or disconnect. A dead binder or oversized transaction unbinds, so the next
 * request rebinds. The connection replays install, event registration and a recorded detect
 * session on each connect.
 */
package com.alipay.zoloz.smile2pay.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alipay.iot.bpaas.api.remoteview.BundleUtils;
import com.alipay.util.StringHelper;
import com.alipay.zoloz.scan2pay.ScanCallback;
import com.alipay.zoloz.scan2pay.ZolozScan;
import com.alipay.zoloz.smile2pay.ISmile2PayService;
import com.alipay.zoloz.smile2pay.InstallCallback;
import com.alipay.zoloz.smile2pay.MetaInfoCallback;
import com.alipay.zoloz.smile2pay.QueryCallback;
import com.alipay.zoloz.smile2pay.ZolozConnectCallback;
import com.alipay.zoloz.smile2pay.booth.BoothCallback;
import com.alipay.zoloz.smile2pay.booth.BoothMetaInfoCallback;
import com.alipay.zoloz.smile2pay.booth.BoothView;
import com.alipay.zoloz.smile2pay.booth.IBoothCallback;
import com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback;
import com.alipay.zoloz.smile2pay.camera.ZolozCamera;
import com.alipay.zoloz.smile2pay.detect.DetectCallback;
import com.alipay.zoloz.smile2pay.detect.FaceAttr;
import com.alipay.zoloz.smile2pay.detect.IDetectCallback;
import com.alipay.zoloz.smile2pay.event.OperationEventCallbackStub;
import com.alipay.zoloz.smile2pay.event.SmileEventCallback;
import com.alipay.zoloz.smile2pay.event.SmileEventCallbackStub;
import com.alipay.zoloz.smile2pay.feature.FeatureCallback;
import com.alipay.zoloz.smile2pay.feature.FeatureListInfo;
import com.alipay.zoloz.smile2pay.feature.ZolozFeature;
import com.alipay.zoloz.smile2pay.general.GeneralCallback;
import com.alipay.zoloz.smile2pay.general.GeneralResponse;
import com.alipay.zoloz.smile2pay.general.IGeneralCallback;
import com.alipay.zoloz.smile2pay.logger.Log;
import com.alipay.zoloz.smile2pay.logger.Logger;
import com.alipay.zoloz.smile2pay.query.IQueryCallback;
import com.alipay.zoloz.smile2pay.verify.IVerifyCallback;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import com.alipay.zoloz.smile2pay.verify.VerifyCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zoloz 实现类
 */
public final class ZolozImpl {

    public static final String TAG                           = "Zoloz";
    /**
     * Binding sets both this action and the explicit package below, so only a service in
     * SMILE2PAY_PACKAGE that handles this action can match the intent.
     */
    public static final String SMILE2PAY_ACTION              = "com.alipay.zoloz.smile2pay.Smile2PayService";
    public static final String SMILE2PAY_PACKAGE             = "com.alipay.zoloz.smile";
    /**
     * The local detect, local verify and speedy verify calls get no zimId from their caller, so
     * they file their callbacks under these fixed keys.
     */
    public static final String ZIM_ID_LOCAL_DETECT           = "zim_id_local_detect";
    public static final String ZIM_ID_LOCAL_VERIFY           = "zim_id_local_verify";
    public static final String ZIM_ID_SPEEDY_VERIFY          = "zim_id_speedy_verify";

    /**
     * parseInitParams returns this key in place of an empty zimId once it has parsed a non-empty
     * verifyInitConfig, so the callback still gets a non-empty key.
     */
    public static final String ZIM_ID_PREPARE_VERIFY = "zim_id_prepare_verify";

    /**
     * Each feature operation files its FeatureCallback under its own key in mVerifyCallbacks. The
     * matching do* method removes that key once the remote call returns or throws.
     */
    public static final String ZIM_ID_INSERT_FEATURE = "zim_id_insert_feature";
    public static final String ZIM_ID_LOAD_FEATURE   = "zim_id_load_feature";
    public static final String ZIM_ID_REMOVE_FEATURE = "zim_id_remove_feature";
    public static final String ZIM_ID_RELEASE_FEATURE= "zim_id_release_feature";
    public static final String ZIM_ID_SET_FEATURE_ORDER = "zim_id_set_feature_order";

    /**
     * Seconds that bindService waits on the connection latch. After that it returns even if no
     * proxy has arrived.
     */
    public static final int TIMEOUT = 15;

    /**
     * The application context is kept, so this instance does not hold on to the Activity or view
     * context passed to the constructor.
     */
    public final Context                              mContext;
    /**
     * Serial queue on the zoloz_instance thread. Most public operations post their work here, so
     * binding, remote calls and the callback fields below are changed one task at a time and in
     * order.
     */
    public final Handler                              mHandler;
    /**
     * Used only by doBoothCreate, to create and attach the BoothView on the main thread, because
     * views cannot be added from the worker.
     */
    public final Handler                              mMainHandler;
    /**
     * Merchant info sent to the service's install(). setMerchantInfo replaces its contents.
     * onServiceConnected and install() both send the current map.
     */
    public       Map<String, Object>                  mExtInfo             = new HashMap<String, Object>();
    /**
     * Set by doBoothCreate. boothInvoke and the booth tasks send connection errors here, and
     * boothDestroy releases it and sets it back to null.
     */
    public       BoothCallback                        mBoothCallback;
    /**
     * A single slot shared by both call and both cancel variants. Each request overwrites it, and
     * handleSuccessCall clears it after the first response, so only the most recent request's
     * callback hears anything.
     */
    public       GeneralCallback                      mGeneralCallback;
    /**
     * The one-shot slot for query(). The next request overwrites it, and the first result or error
     * clears it.
     */
    public       QueryCallback                        mQueryCallback;
    /**
     * Set only by processResponseForXpaas, which holds back a response whose sub code contains
     * Z1063 together with that response's callback.
     */
    public       VerifyCallback                       mLastVerifyCallback;
    /**
     * The response held back with mLastVerifyCallback. Once a later response is delivered, the
     * other pending callbacks receive it through onError.
     */
    public       Smile2PayResponse                    mFailedResponse;
    /**
     * Pending verify and feature callbacks keyed by zimId. The worker thread adds to it, binder
     * callback threads remove from it, and handleException drains it. detect() clears it without
     * telling anyone.
     */
    public       Map<String, VerifyCallback>          mVerifyCallbacks     = new ConcurrentHashMap<String, VerifyCallback>();
    /**
     * Pending detect callbacks keyed by zimId. Verify and feature requests clear this map without
     * notifying the entries.
     */
    public       Map<String, DetectCallback>          mDetectCallbacks     = new ConcurrentHashMap<String, DetectCallback>();
    /**
     * The connection of the current bind. If it is non-null while the proxy is null, a bind is
     * still waiting or never connected, and bindService unbinds it before binding again.
     */
    public       ZolozServiceConnection               mServiceConnection;
    public       ZolozConnectCallback                 mConnectCallback;
    public       ZolozScan                            mZolozScan;
    /**
     * Non-null only from onServiceConnected until the next unbindService or disconnect. Every do*
     * method checks it before touching the remote service.
     */
    public       ISmile2PayService                    mSmileToPayService;
    /**
     * Filled by doDetect when only_detect_entry is true. onServiceConnected runs it again after
     * each reconnect, and a command with commandCode 0 clears it.
     */
    public       LastDetectEntity                     lastDetectEntity;
    /**
     * These two stubs live as long as this instance. Callbacks registered on them before a
     * connection, or between connections, are handed to the service when onServiceConnected
     * registers the stubs.
     */
    public final SmileEventCallbackStub               mSmileEventCallback         = new SmileEventCallbackStub();
    public final OperationEventCallbackStub           mOperationEventCallback     = new OperationEventCallbackStub();

    /**
     * Cached booth meta JSON. It is stored only when the reply has both "sn" and "bizTid", and
     * getBoothMetaInfo answers from it on those same keys.
     */
    public String                                     boothMetaInfo;


    public ZolozImpl(Context context) {
        mContext = context.getApplicationContext();

        // Each instance starts its own thread. No code in this class stops it, and the daemon flag
        // means it does not keep the process's JVM alive on its own.
        HandlerThread workerThread = new HandlerThread("zoloz_instance");
        workerThread.setDaemon(true);
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();
        mHandler = new Handler(workerThread.getLooper());
        Log.w(TAG, "new ZolozImpl() : HandlerThread(zoloz_instance).start()");

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the worker thread. It blocks that thread until the connection counts down its latch,
     * on connect or disconnect, or until TIMEOUT seconds pass. Work queued meanwhile waits. On
     * return the proxy can still be null, and the re-posted do* methods then report an error.
     */
    private void bindService() {
        // Rebinding is skipped only when the service proxy exists; a pending connection with a
        // null proxy is unbound and replaced by a new ZolozServiceConnection.
        if (mSmileToPayService != null) {
            Log.i(TAG, "bindService : already bind");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(SMILE2PAY_ACTION);
        intent.setPackage(SMILE2PAY_PACKAGE);
        // A bind that never connected is released before the new one replaces it.
        if (null != mServiceConnection) {
            unbindService();
        }
        // Each bind gets a new connection object, because its CountDownLatch counts down only once
        // and cannot be reset for a second bind.
        mServiceConnection = new ZolozServiceConnection();
        boolean ret = false;
        try {
            Log.i(TAG, "bindService : begin");
            ret = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindService : ret = " + ret);
            if (ret) {
                Log.d(TAG,
                    "serviceConnection.countDownLatch.await(5, TimeUnit.SECONDS) begin.");
                // The await result is ignored. After a timeout the method simply returns with
                // mSmileToPayService still null, and an interrupt is swallowed by the Throwable
                // catch below.
                mServiceConnection.countDownLatch.await(TIMEOUT, TimeUnit.SECONDS);
                Log.d(
                    TAG,
                    "serviceConnection.countDownLatch.await(5, TimeUnit.SECONDS) end. mSmileToPayService="
                        + mSmileToPayService);
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }

        // When the platform bind returned false or threw before returning, the new connection is
        // dropped at once, so the next call starts a fresh bind instead of reusing a connection
        // that never binds.
        if (!ret) {
            unbindService();
        }
    }

    /**
     * Saves the callback before sending command 0, so errors that boothInvoke reports reach it. It
     * then queues the BoothView insertion on the main thread. The view is added even when
     * boothInvoke could not reach the service.
     */
    private void doBoothCreate(final ViewGroup rootView, final ViewGroup.LayoutParams layoutParams,
                               final Map<String, Object> params, final BoothCallback callback) {
        Log.i(TAG, "doBoothCreate() begin");
        mBoothCallback = callback;

        // Booth command 0 creates the booth. The service's error and event callbacks arrive on
        // binder threads and read mBoothCallback at that moment.
        boothInvoke(0, params, new IBoothCallback.Stub() {
            @Override
            public void onError(int code, String msg, Bundle extInfo) {
                if (mBoothCallback != null) {
                    mBoothCallback.error(code, msg);
                }
            }

            @Override
            public void onEvent(int code, Bundle extInfo) {
                // Events are passed to the same error method with a null message, so BoothCallback
                // sees them only as a code.
                if (mBoothCallback != null) {
                    mBoothCallback.error(code, null);
                }
            }
        });

        //确保boothInvoke()执行完成后，在前的任务来设置 boothView。
        mMainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // The view gets this ZolozImpl, and the callback is handed the view before
                // rootView attaches it with the caller's layout params.
                BoothView boothView = new BoothView(rootView.getContext(), ZolozImpl.this);
                callback.setBoothView(boothView);
                rootView.addView(boothView, layoutParams);
            }
        });
    }

    /**
     * Sends a typed request through the service's call(). Responses and events come back on binder
     * threads and go to whatever mGeneralCallback holds then. A missing proxy with a non-null
     * callback is answered with SMILE_APP_ERROR, and a failing remote call with VERIFY_ERROR.
     */
    private void doCall(final int type, final Map<String, Object> params,
                        final GeneralCallback callback) {
        Log.i(TAG, "doCall() begin");
        String errorCode;
        // When both the proxy and the callback are null, the else branch runs and call throws
        // NullPointerException. That is caught below, and handleFailedCall then ignores the null
        // callback.
        if ((mSmileToPayService == null) && (callback != null)) {
            errorCode = ZCodeConstants.SMILE_APP_ERROR;
        } else {
            try {
                // The slot is set before the remote call, so a response that arrives quickly on a
                // binder thread already finds its callback.
                this.mGeneralCallback = callback;

                mSmileToPayService.call(type, params, new IGeneralCallback.Stub() {
                    @Override
                    public void onResponse(final GeneralResponse result) {
                        handleSuccessCall(result);
                    }

                    @Override
                    public void onEvent(Map extInfo) {
                        if (mGeneralCallback != null) {
                            mGeneralCallback.onEvent(extInfo);
                        }
                    }
                });
                // Returning here skips the failure path. Success is reported later,
                // asynchronously, through handleSuccessCall.
                return;
            } catch (Exception e) {
                Log.w(TAG, e);
                errorCode = ZCodeConstants.VERIFY_ERROR;
            }
        }

        handleFailedCall(errorCode, callback);

    }

    /**
     * Same flow as the int variant, but through callV2 with a string call type. It shares the
     * mGeneralCallback slot and the same error codes.
     */
    private void doCall(final String callType, final Map<String, Object> params,
                        final GeneralCallback callback) {
        Log.i(TAG, "doCall() begin");
        String errorCode;
        if ((mSmileToPayService == null) && (callback != null)) {
            errorCode = ZCodeConstants.SMILE_APP_ERROR;
        } else {
            try {
                this.mGeneralCallback = callback;

                mSmileToPayService.callV2(callType, params, new IGeneralCallback.Stub() {
                    @Override
                    public void onResponse(final GeneralResponse result) {
                        handleSuccessCall(result);
                    }

                    @Override
                    public void onEvent(Map extInfo) {
                        if (mGeneralCallback != null) {
                            mGeneralCallback.onEvent(extInfo);
                        }
                    }
                });
                return;
            } catch (Exception e) {
                Log.w(TAG, e);
                errorCode = ZCodeConstants.VERIFY_ERROR;
            }
        }

        handleFailedCall(errorCode, callback);

    }

    /**
     * Cancels through the service's cancel(). It shares the mGeneralCallback slot with call, so a
     * cancel replaces the callback of a call still pending, and the cancel's callback receives
     * that call's later response.
     */
    private void doCancel(final int callType, final Map<String, Object> params,
                        final GeneralCallback callback) {
        Log.i(TAG, "doCall() begin");
        String errorCode;
        if ((mSmileToPayService == null) && (callback != null)) {
            errorCode = ZCodeConstants.SMILE_APP_ERROR;
        } else {
            try {
                this.mGeneralCallback = callback;

                mSmileToPayService.cancel(callType, params, new IGeneralCallback.Stub() {
                    @Override
                    public void onResponse(final GeneralResponse result) {
                        handleSuccessCall(result);
                    }

                    @Override
                    public void onEvent(Map extInfo) {
                        if (mGeneralCallback != null) {
                            mGeneralCallback.onEvent(extInfo);
                        }
                    }
                });
                return;
            } catch (Exception e) {
                Log.w(TAG, e);
                errorCode = ZCodeConstants.VERIFY_ERROR;
            }
        }

        handleFailedCall(errorCode, callback);

    }

    /**
     * String-typed variant going through cancelV2. Apart from that it matches the int cancel
     * above.
     */
    private void doCancel(final String callType, final Map<String, Object> params,
                        final GeneralCallback callback) {
        Log.i(TAG, "doCall() begin");
        String errorCode;
        if ((mSmileToPayService == null) && (callback != null)) {
            errorCode = ZCodeConstants.SMILE_APP_ERROR;
        } else {
            try {
                this.mGeneralCallback = callback;

                mSmileToPayService.cancelV2(callType, params, new IGeneralCallback.Stub() {
                    @Override
                    public void onResponse(final GeneralResponse result) {
                        handleSuccessCall(result);
                    }

                    @Override
                    public void onEvent(Map extInfo) {
                        if (mGeneralCallback != null) {
                            mGeneralCallback.onEvent(extInfo);
                        }
                    }
                });
                return;
            } catch (Exception e) {
                Log.w(TAG, e);
                errorCode = ZCodeConstants.VERIFY_ERROR;
            }
        }

        handleFailedCall(errorCode, callback);

    }

    /**
     * Forwards a raw command map to the service without a callback. Failures are reported by
     * handleException with both callbacks null, which fails every pending detect and verify
     * callback.
     */
    private void doCommand(final Map<String, Object> params) {
        Log.i(TAG, StringHelper.build("doCommand() begin, params=",
            params == null ? "null" : TextUtils.join(",", params.entrySet()),
            ", mSmileToPayService=").append(mSmileToPayService).toString());
        if (params != null) {
            Object commandCode = params.get("commandCode");
            if (commandCode != null) {
                try {
                    // commandCode may be any object, and its string form is parsed. So both 0 and
                    // "0" clear the recorded detect session, while a non-numeric value only gets
                    // logged.
                    if (Integer.parseInt(commandCode.toString()) == 0) {
                        lastDetectEntity = null;
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                }
            }
        }

        // With no proxy every pending callback is failed with SMILE_APP_ERROR, because this
        // request has no callback of its own.
        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            handleException(ZCodeConstants.SMILE_APP_ERROR, null, null);
        } else {
            final long start = System.currentTimeMillis();
            try {
                mSmileToPayService.command(params);
            } catch (Throwable t) {
                Log.w(TAG, t);
                // Only a dead binder or an oversized transaction drops the binding, so the next
                // public call binds again. Other remote failures keep the connection.
                if (t instanceof DeadObjectException
                    || t instanceof TransactionTooLargeException) {
                    unbindService();
                }
                handleException(ZCodeConstants.SMILE_SERVICE_ERROR, null, null);
            } finally {
                StringHelper.logCost(start, StringHelper.build("doCommand() end, cost "), " ms.", TAG);
            }
        }
    }

    /**
     * Starts a detect session. Each remote event is passed straight to detectCallback on a binder
     * thread. The callback stays in mDetectCallbacks, so a later disconnect or error can still
     * reach it.
     */
    private void doDetect(final String zimId, final Map<String, Object> params,
                          final DetectCallback detectCallback) {
        Log.i(TAG, "doDetect() begin, zimId=" + zimId + ", params="
            + (params == null ? "null" : TextUtils.join(",", params.keySet()))
            + ", mSmileToPayService=" + mSmileToPayService);

        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            // The caller's callback is removed from mDetectCallbacks and told SMILE_APP_ERROR.
            // Other pending detect callbacks are left in place.
            handleException(ZCodeConstants.SMILE_APP_ERROR, detectCallback, null);
            return;
        }

        boolean onlyDetectEntry = false;

        final long start = System.currentTimeMillis();
        try {


            mSmileToPayService.detect(zimId, params, new IDetectCallback.Stub() {

                @Override
                public void onError(String subCode, String subMsg, Bundle extInfo) {
                    detectCallback.error(subCode, subMsg);
                }

                @Override
                public void onFaceDetect(boolean isFind, boolean isMatch, Bundle extInfo) {
                    detectCallback.faceDetect(isFind, isMatch, extInfo);
                }

                @Override
                public void onFaceTrack(List<FaceAttr> faceAttrs, Bundle extInfo) {
                    detectCallback.faceTrack(faceAttrs, extInfo);
                }

                @Override
                public void onFaceVerify(Smile2PayResponse response) {
                    detectCallback.faceVerify(response);
                }

                @Override
                public void onTriggerEvent(int event, boolean isSuccess, Bundle extInfo) {
                    detectCallback.triggerEvent(event, isSuccess, extInfo);
                }
            });

            // The only_detect_entry flag is read after the remote call has succeeded, so a detect
            // that threw is never recorded for replay. A flag that is not a Boolean counts as
            // false.
            if (params != null) {
                Object obj = params.get("only_detect_entry");
                if (obj instanceof Boolean) {
                    onlyDetectEntry = (Boolean) obj;
                }
            }

            // Records the session so onServiceConnected can run it again after a rebind. params is
            // non-null here because the flag came from it, and it is copied so later changes to
            // the caller's map do not alter the replay.
            if(onlyDetectEntry){
                if (lastDetectEntity == null) {
                    lastDetectEntity = new LastDetectEntity();
                }
                lastDetectEntity.zimId = zimId;
                lastDetectEntity.params = new HashMap<String, Object>(params.size());
                lastDetectEntity.params.putAll(params);
                lastDetectEntity.detectCallback = detectCallback;
            }

        } catch (Throwable t) {
            Log.w(TAG, t);
            if (t instanceof DeadObjectException
                || t instanceof TransactionTooLargeException) {
                unbindService();
            }
            // A failure here fails only this detectCallback, because handleException gets it
            // explicitly.
            handleException(ZCodeConstants.SMILE_SERVICE_ERROR, detectCallback, null);
        } finally {
            StringHelper.logCost(start, StringHelper.build("doDetect() end, zimId=", zimId, ", cost "),
                " ms.", TAG);
        }

    }

    /**
     * Fetches booth meta info as JSON, adds this app's package name and version, hands the result
     * to the callback, and caches it when it carries both identifiers. Parse failures and a null
     * reply are reported with code 3, connection problems with -1.
     */
    private void doGetBoothMetaInfo(final Map<String, Object> params, final BoothMetaInfoCallback callback) {
        Log.i(TAG, "doGetBoothMetaInfo() begin");
        // With a null callback this check falls through to the remote call, which throws
        // NullPointerException on the null proxy. The catch then returns without reporting
        // anything.
        if (mSmileToPayService == null && callback != null) {
            callback.error(-1, "smile服务连接异常");
            return;
        }

        String _boothMetaInfo = "";
        try {
            // The service takes a Bundle, so params are converted with BundleUtils before the
            // call.
            Bundle bundle = BundleUtils.mapToBundle(params);
            _boothMetaInfo = mSmileToPayService.getBoothMetaInfo(bundle);
            Log.i(TAG, "doGetBoothMetaInfo() end: boothMetaInfo=" + _boothMetaInfo);
        } catch (Exception e) {
            Log.w(TAG, e);
            if (callback != null) {
                callback.error(-1, StringHelper.build("smile服务连接异常: ")
                    .append(android.util.Log.getStackTraceString(e)).toString());
            }
            return;
        }

        SdkInfo sdkInfo = SdkInfo.getInstance(mContext);
        if (_boothMetaInfo != null) {
            JSONObject jsonObject;
            try {
                // A reply that is not a JSON object throws here and is reported with error code 3
                // and the stack trace.
                jsonObject = new JSONObject(_boothMetaInfo);
                jsonObject.put("appName", sdkInfo.getAppPackageName());
                jsonObject.put("appVersion", sdkInfo.getAppVersionCode());
            } catch (Throwable t) {
                Log.w(TAG, t);
                if (callback != null) {
                    callback.error(3, android.util.Log.getStackTraceString(t));
                }
                return;
            }
            if (callback != null) {
                // The callback gets the augmented JSON, including appName and appVersion, not the
                // raw service reply.
                callback.metaInfo(jsonObject.toString(), null);
            }
            // Only a reply with both "sn" and "bizTid" is cached. getBoothMetaInfo uses the same
            // test to decide whether it can answer from the cache.
            if(jsonObject.has("sn") && jsonObject.has("bizTid")) {
                this.boothMetaInfo = jsonObject.toString();
            }
        } else if (callback != null) {
            try {
                callback.error(3, "null == boothMetaInfo");
            } catch (Throwable t) {
                Log.w(TAG, t);
                callback.error(3, android.util.Log.getStackTraceString(t));
            }
        }

    }


    /**
     * Gets the meta info string from the service and passes it to callback.onMetaInfo. On failure
     * it passes null plus a map of subCode and subMsg instead.
     */
    private void doGetMetaInfo(final Map<String, Object> params, final MetaInfoCallback callback) {
        Log.i(
            TAG,
            StringHelper.build("doGetMetaInfo() begin, params=",
                params == null ? "null" : TextUtils.join(",", params.entrySet()),
                ", mSmileToPayService=").append(mSmileToPayService).toString());

        Map<String, Object> result;
        String errorCode;

        // No proxy becomes SMILE_SERVICE_ERROR. All other failures further down become
        // GET_METAINFO_ERROR.
        if (null == mSmileToPayService) {
            result = new HashMap<String, Object>(2);
            errorCode = ZCodeConstants.SMILE_SERVICE_ERROR;
            result.put("subCode", errorCode);
        } else {
            String metaInfo = null;
            long start = System.currentTimeMillis();
            try {
                metaInfo = mSmileToPayService.getMetaInfo(params);
            } catch (Throwable t) {
                Log.w(TAG, t);
                // The exception is only logged and leaves metaInfo null. That null then falls
                // through to the GET_METAINFO_ERROR branch below.
                if (t instanceof DeadObjectException
                    || t instanceof TransactionTooLargeException) {
                    unbindService();
                }
            } finally {
                Log.i(TAG,
                    StringHelper.build("doGetMetaInfo() end, cost ")
                        .append(System.currentTimeMillis() - start)
                        .append(" ms. metaInfo=").append(metaInfo).toString());
            }

            // Only a non-empty string counts as success. For example, a remote call that throws
            // leaves metaInfo null, and an empty reply "" fails the same way, so both are reported
            // with GET_METAINFO_ERROR.
            if (!TextUtils.isEmpty(metaInfo)) {
                try {
                    callback.onMetaInfo(metaInfo, null);
                } catch (Throwable t) {
                    Log.w(TAG, t);
                }
                return;
            }

            result = new HashMap<String, Object>(2);
            errorCode = ZCodeConstants.GET_METAINFO_ERROR;
            result.put("subCode", errorCode);
        }

        // Each failure map carries exactly two entries, hence the initial capacity of 2. subMsg is
        // looked up from the chosen subCode.
        result.put("subMsg", ZCodeConstants.getMessage(errorCode));
        try {
            callback.onMetaInfo(null, result);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    /**
     * Delegates to the ZolozFeature singleton, passing the proxy and the callback. Only exceptions
     * thrown synchronously by that delegate become FEATURE_ERROR here. Results reach the callback
     * through ZolozFeature.
     */
    private void doInsertFeature(final String databaseName, final FeatureListInfo featureListInfo,
                                 final FeatureCallback callback) {
        Log.i(
            TAG,
            StringHelper.build("doInsertFeature() begin, databaseName=", databaseName,
                ", mSmileToPayService=").append(mSmileToPayService).toString());
        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            // The callback is removed from mVerifyCallbacks and given FEATURE_ERROR. Pending
            // detect callbacks were already cleared by insertFeature.
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
            return;
        }
        final long start = System.currentTimeMillis();
        try {
            ZolozFeature.getInstance().insertFeature(mSmileToPayService, databaseName,
                featureListInfo, callback);
        } catch (Throwable t) {
            Log.w(TAG, t);
            if (t instanceof DeadObjectException
                || t instanceof TransactionTooLargeException) {
                unbindService();
            }
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
        } finally {
            // This removes the slot that insertFeature filed, whether the call succeeded or threw.
            // A disconnect after this point therefore no longer reports to this callback.
            mVerifyCallbacks.remove(ZIM_ID_INSERT_FEATURE);
            StringHelper.logCost(start, new StringBuilder().append("doInsertFeature() end, cost "), " ms.", TAG);
        }

    }

    /**
     * Same delegation pattern for loading features. register(Map, InstallCallback) also comes
     * through here, with an empty database name.
     */
    private void doLoadFeature(final String databaseName, final FeatureListInfo featureListInfo,
                               final FeatureCallback callback) {
        Log.i(
            TAG,
            StringHelper.build("doLoadFeature() begin, databaseName=", databaseName,
                ", mSmileToPayService=").append(mSmileToPayService).toString());
        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
            return;
        }

        final long start = System.currentTimeMillis();
        try {
            ZolozFeature.getInstance().loadFeature(mSmileToPayService, databaseName,
                featureListInfo, callback);
        } catch (Throwable t) {
            Log.w(TAG, t);
            if (t instanceof DeadObjectException
                || t instanceof TransactionTooLargeException) {
                unbindService();
            }
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
        } finally {
            // Removes the slot filed by loadFeature once the call returns or fails.
            mVerifyCallbacks.remove(ZIM_ID_LOAD_FEATURE);
            StringHelper.logCost(start, new StringBuilder().append("doLoadFeature() end, cost "), " ms.", TAG);
        }
    }

    /**
     * Sends a query with a one-shot callback slot. Both the result and the error are delivered
     * from binder threads through mQueryCallback, which is then cleared.
     */
    private void doQuery(final int action, final Map<String, Object> params, final QueryCallback callback) {
        Log.i(TAG, "doQuery() begin");
        // With both proxy and callback null, the else branch throws on the null proxy.
        // handleFailedQuery then finds a null slot and does nothing.
        if ((mSmileToPayService == null) && (callback != null)) {
            callback.onError(-1, "smile服务连接异常");
        } else {
            try {
                this.mQueryCallback = callback;

                mSmileToPayService.query(action, params, new IQueryCallback.Stub() {
                    @Override
                    public void onError(int code, String msg) {
                        handleFailedQuery(code, msg);
                    }

                    @Override
                    public void onQuery(Map params) {
                        handleSuccessQuery(params);
                    }
                });

            } catch (Exception e) {
                Log.w(TAG, e);
                // The slot was set just before the call, so this error reaches the caller's
                // callback unless a newer query has replaced it in between.
                handleFailedQuery(-1, "smile服务连接异常");
            }
        }
    }


    /**
     * Registers a camera preview callback through the ZolozCamera singleton. Nothing here catches
     * exceptions, so they reach register()'s catch, which reports -2 with the exception message.
     */
    private void doRegister(final int frameType, final Map<String, Object> params,
                            final CameraPreviewCallback callback) {
        Log.i(TAG, "doRegister() begin, frameType=" + frameType);
        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            callback.error(-2, "null == mSmileToPayService", null);
            return;
        }
        final long start = System.currentTimeMillis();

        ZolozCamera zolozCamera = ZolozCamera.getInstance();
        // The camera singleton is initialised on every registration, always with the application
        // context.
        zolozCamera.initZolozCamera(mContext);
        zolozCamera.register(frameType, params, mSmileToPayService, callback);

        StringHelper.logCost(start, new StringBuilder().append("doRegister() end, cost "), " ms.", TAG);
    }

    /**
     * Delegates feature release to ZolozFeature. Synchronous failures become FEATURE_ERROR, and
     * the releaseFeature slot is removed afterwards.
     */
    private void doReleaseFeature(final String databaseName, final FeatureCallback callback) {
        Log.i(
            TAG,
            StringHelper.build("doReleaseFeature() begin, databaseName=", databaseName,
                ", mSmileToPayService=").append(mSmileToPayService).toString());
        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
            return;
        }
        final long start = System.currentTimeMillis();
        try {
            ZolozFeature.getInstance().releaseFeature(mSmileToPayService, databaseName, callback);
        } catch (Throwable t) {
            Log.w(TAG, t);
            if (t instanceof DeadObjectException
                || t instanceof TransactionTooLargeException) {
                unbindService();
            }
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
        } finally {
            mVerifyCallbacks.remove(ZIM_ID_RELEASE_FEATURE);
            StringHelper.logCost(start, new StringBuilder().append("doReleaseFeature() end, cost "), " ms.", TAG);
        }

    }

    /**
     * Delegates removal of the given face IDs to ZolozFeature, with the same error handling and
     * slot cleanup as the other feature operations.
     */
    private void doRemoveFeature(final String databaseName, final List<String> faceIDs,
                                 final FeatureCallback callback) {
        Log.i(
            TAG,
            StringHelper.build("doRemoveFeature() begin, databaseName=", databaseName,
                ", mSmileToPayService=").append(mSmileToPayService).toString());
        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
            return;
        }
        final long start = System.currentTimeMillis();
        try {
            ZolozFeature.getInstance().removeFeature(mSmileToPayService, databaseName, faceIDs,
                callback);
        } catch (Throwable t) {
            Log.w(TAG, t);
            if (t instanceof DeadObjectException
                || t instanceof TransactionTooLargeException) {
                unbindService();
            }
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
        } finally {
            mVerifyCallbacks.remove(ZIM_ID_REMOVE_FEATURE);
            StringHelper.logCost(start, new StringBuilder().append("doRemoveFeature() end, cost "), " ms.", TAG);
        }

    }

    /**
     * Passes the database order list to ZolozFeature with the same FEATURE_ERROR handling, then
     * drops the setFeatureOrder slot.
     */
    private void doSetFeatureOrder(final List<String> facedbOrder, final FeatureCallback callback) {
        Log.i(TAG, StringHelper.build("doSetFeatureOrder() begin, mSmileToPayService=")
            .append(mSmileToPayService).toString());
        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
            return;
        }
        final long start = System.currentTimeMillis();
        try {
            ZolozFeature.getInstance().setFeatureOrder(mSmileToPayService, facedbOrder, callback);
        } catch (Throwable t) {
            Log.w(TAG, t);
            if (t instanceof DeadObjectException
                    || t instanceof TransactionTooLargeException) {
                unbindService();
            }
            handleException(ZCodeConstants.FEATURE_ERROR, null, callback);
        } finally {
            mVerifyCallbacks.remove(ZIM_ID_SET_FEATURE_ORDER);
            StringHelper.logCost(start, new StringBuilder().append("doSetFeatureOrder() end, cost "), " ms.", TAG);
        }

    }

    /**
     * Starts a verification. Its single response arrives on a binder thread and goes either
     * directly to the callback or through processResponseForXpaas when ignoreManyCall is set.
     */
    private void doVerify(final String zimId, final Map<String, Object> params,
                          final VerifyCallback callback) {
        Log.i(TAG, "doVerify() begin, zimId=" + zimId + ", params="
            + (params == null ? "null" : TextUtils.join(",", params.keySet()))
            + ", mSmileToPayService=" + mSmileToPayService);

        if (null == mSmileToPayService) {
            Log.w(TAG, new IllegalStateException("null == mSmileToPayService"));
            handleException(ZCodeConstants.SMILE_APP_ERROR, null, callback);
            return;
        }

        final long start = System.currentTimeMillis();
        try {
            boolean ignoreManyCall = false;
            if (params != null && params.containsKey("ignoreManyCall")) {
                // The value is cast and unboxed inside the try. A non-Boolean or null value
                // throws, is caught below, and the callback receives VERIFY_ERROR.
                ignoreManyCall =  (Boolean) params.get("ignoreManyCall");
            }
            // Copied into a final local so the anonymous stub can read it.
            final boolean finalIgnoreManyCall = ignoreManyCall;

            mSmileToPayService.verify(zimId, params, new IVerifyCallback.Stub() {
                @Override
                public void onResponse(Smile2PayResponse response) {
                    if (finalIgnoreManyCall) {
                        // In this mode the callback is neither removed nor cleared here;
                        // processResponseForXpaas decides whether the response is delivered now or
                        // held back.
                        processResponseForXpaas(zimId, callback, response);
                    } else {
                        callback.response(response);
                        // After delivery the zimId's slot is removed. Any response held back by
                        // the ignoreManyCall path is also forgotten through mLastVerifyCallback.
                        mVerifyCallbacks.remove(zimId);
                        mLastVerifyCallback = null;
                    }
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, t);
            if (t instanceof DeadObjectException
                    || t instanceof TransactionTooLargeException) {
                unbindService();
            }
            handleException(ZCodeConstants.VERIFY_ERROR, null, callback);
            // Any callback held back by processResponseForXpaas is dropped after a synchronous
            // failure.
            mLastVerifyCallback = null;
        } finally {
            StringHelper.logCost(start, StringHelper.build("doVerify() end, cost "), " ms.", TAG);
        }

    }

    /**
     * Fetches a face avatar bitmap straight from the service on the calling thread. It returns
     * null when unbound or when the remote call fails, after unbinding on a dead binder.
     */
    private Bitmap getAvatarByFaceId(int faceId) {
        Bitmap bitmap = null;
        if (null == mSmileToPayService) {
            Log.e(TAG, "getAvatarByFaceId() : null == mSmileToPayService");
        } else {
            try {
                bitmap = mSmileToPayService.getAvatarByFaceId(faceId);
            } catch (Throwable t) {
                Log.w(TAG, t);
                if (t instanceof DeadObjectException
                    || t instanceof TransactionTooLargeException) {
                    unbindService();
                }
            }
        }

        Log.d(TAG, "getAvatarByFaceId() faceId=" + faceId + ", avatar=" + bitmap);
        return bitmap;
    }

    /**
     * Reports errorCode to pending callbacks. A null argument means every entry in that map is
     * failed and the map is drained. A non-null argument fails only that callback, after removing
     * the first map entry holding the same instance.
     */
    private void handleException(String errorCode, DetectCallback detectCallback,
                                 VerifyCallback verifyCallback) {
        String subMsg = ZCodeConstants.getMessage(errorCode);
        // In the drain-all case detectCallback is reused as a loop variable. Because of that, the
        // verify half below still sees its own argument unchanged.
        if (detectCallback == null) {
            if (!mDetectCallbacks.isEmpty()) {
                for (Iterator<Map.Entry<String, DetectCallback>> iterator = mDetectCallbacks
                    .entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, DetectCallback> entry = iterator.next();
                    String zimId = entry.getKey();
                    detectCallback = entry.getValue();
                    try {
                        detectCallback.error(errorCode, subMsg);
                    } catch (Throwable t) {
                        Log.w(TAG, "zimId=" + zimId + ", DetectCallback=" + detectCallback, t);
                    } finally {
                        // Removal sits in finally, so an entry leaves the map even when its
                        // callback throws. The clear() afterwards also empties anything added
                        // while the loop ran.
                        iterator.remove();
                    }
                }
                mDetectCallbacks.clear();
            }
        } else {
            if (!mDetectCallbacks.isEmpty()) {
                Iterator<Map.Entry<String, DetectCallback>> iterator = mDetectCallbacks.entrySet()
                    .iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DetectCallback> entry = iterator.next();
                    DetectCallback callback = entry.getValue();
                    // The match is by reference, and the loop stops at the first hit, so the same
                    // callback filed under two zimIds keeps the other entry.
                    if (callback == detectCallback) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // This call is outside any try, so an exception from the caller's callback propagates
            // to whoever called handleException.
            detectCallback.error(errorCode, subMsg);
        }

        if (verifyCallback == null) {
            if (!mVerifyCallbacks.isEmpty()) {
                // Every drained verify callback gets this one shared response object, with code
                // 1001 and the given sub code and message.
                Smile2PayResponse response = new Smile2PayResponse(
                    1001, null, errorCode, subMsg, null, null);
                for (Iterator<Map.Entry<String, VerifyCallback>> iterator = mVerifyCallbacks
                    .entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, VerifyCallback> entry = iterator.next();
                    String zimId = entry.getKey();
                    verifyCallback = entry.getValue();
                    try {
                        verifyCallback.response(response);
                    } catch (Throwable t) {
                        Log.w(TAG, "zimId=" + zimId + ", DetectCallback=" + verifyCallback, t);
                    } finally {
                        iterator.remove();
                    }
                }
                mVerifyCallbacks.clear();
            }

        } else {
            Smile2PayResponse response = new Smile2PayResponse(
                1001, null, errorCode, subMsg, null, null);
            if (!mVerifyCallbacks.isEmpty()) {
                Iterator<Map.Entry<String, VerifyCallback>> iterator = mVerifyCallbacks
                    .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, VerifyCallback> entry = iterator.next();
                    VerifyCallback callback = entry.getValue();
                    if (callback == verifyCallback) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // As with detect, the targeted callback is invoked without a try, after its map entry
            // has been removed.
            verifyCallback.response(response);
        }
    }

    /**
     * errorMsg actually holds a ZCodeConstants code. The response reports failure with that code
     * and the message looked up for it. A null callback is skipped.
     */
    private void handleFailedCall(String errorMsg, GeneralCallback callback) {
        if (null != callback) {
            GeneralResponse result = new GeneralResponse(false, errorMsg,
                ZCodeConstants.getMessage(errorMsg), null);

            callback.response(result);
        }
    }

    private void handleFailedQuery(int code, String msg) {
        Log.i(TAG, "handleFailedQuery()...code:" + code + " message:" + msg);
        if (null != mQueryCallback) {
            // The slot is read into a local and cleared only after the callback returns. A
            // callback that throws therefore leaves the slot set.
            QueryCallback callback = mQueryCallback;
            callback.onError(code, msg);
            mQueryCallback = null;
        }
    }

    /**
     * The first response clears the slot. Later responses, and onEvent calls that follow through
     * mGeneralCallback, then find null and are dropped.
     */
    private void handleSuccessCall(GeneralResponse response) {
        if (null != mGeneralCallback) {
            GeneralCallback callback = mGeneralCallback;
            callback.response(response);
            mGeneralCallback = null;
        }
    }

    /**
     * Logs the result size, or -1 for a null map, then delivers the result once and clears the
     * query slot.
     */
    private void handleSuccessQuery(Map params) {
        Log.i(TAG, StringHelper.build("handleSuccessQuery()...result:")
            .append(params != null ? params.size() : -1).toString());
        if (null != mQueryCallback) {
            QueryCallback callback = mQueryCallback;
            callback.onQuery(params);
            mQueryCallback = null;
        }
    }

    /**
     * Used by verify. If prepareZimIdEnabled is TRUE and verifyInitConfig holds a JSON object
     * string, its entries replace mExtInfo. An empty zimId is then swapped for
     * ZIM_ID_PREPARE_VERIFY. Example: zimId "" with config {"a":1} yields "zim_id_prepare_verify";
     * config "{}" has length 0 and leaves zimId "".
     */
    private String parseInitParams(String zimId, Map<String, Object> params) {
        boolean result = false;
        Object prepareZimIdEnabled = params != null ? params.get("prepareZimIdEnabled") : null;
        if (prepareZimIdEnabled != null) {
            // Only Boolean.TRUE enables this. A string "true" compares unequal and leaves result
            // false.
            result = Boolean.TRUE.equals(prepareZimIdEnabled);
        }
        if (result && params.containsKey("verifyInitConfig")) {
            Object verifyInitConfig = params.get("verifyInitConfig");
            try {
                // A config that is not a String throws ClassCastException, and malformed JSON
                // throws JSONException. Both are logged, and the zimId passed in is returned
                // unchanged.
                JSONObject jsonObject = new JSONObject((String) verifyInitConfig);

                int length = jsonObject.length();
                if (length > 0) {
                    Map<String, Object> initParams = new HashMap<String, Object>(length);
                    Iterator iterator = jsonObject.keys();

                    while (iterator.hasNext()) {
                        Object o = iterator.next();
                        String key = String.valueOf(o);
                        Object value = jsonObject.opt(key);
                        initParams.put(key, value);
                    }

                    // The parsed config replaces the merchant info as a whole, so the next
                    // install() or connection setup sends these keys instead of the earlier ones.
                    setMerchantInfo(initParams);

                    if (TextUtils.isEmpty(zimId)) {
                        return ZIM_ID_PREPARE_VERIFY;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
        return zimId;
    }

    /**
     * Used when ignoreManyCall is set. A response whose sub code contains "Z1063" is held back
     * together with its callback, and nothing is delivered. The next other response goes to the
     * held callback if there is one. Every other pending callback then gets onError with the held
     * response, and all slots are cleared.
     */
    private void processResponseForXpaas(final String zimId, final VerifyCallback verifyCallback,
        Smile2PayResponse response) {
        // A null response becomes an empty sub code, so it takes the delivery branch and is handed
        // on as null.
        String subcode = response != null ? response.getSubCode() : "";
        if (subcode.contains("Z1063")) {
            // A second held response overwrites the first, so only the latest held callback and
            // response are kept.
            mLastVerifyCallback = verifyCallback;
            mFailedResponse = response;
        } else {
            if (mLastVerifyCallback == null) {
                // With nothing held, this is the ordinary path: deliver the response and free this
                // zimId's slot.
                verifyCallback.response(response);
                mVerifyCallbacks.remove(zimId);
            } else {
                mLastVerifyCallback.response(response);
                // The check against mLastVerifyCallback skips the held callback, which has just
                // received the real response, so it is not also given the held one.
                for (Map.Entry<String, VerifyCallback> entry : mVerifyCallbacks.entrySet()) {
                    VerifyCallback callback = entry.getValue();
                    if (mLastVerifyCallback != callback && callback != null) {
                        String pendingZimId = entry.getKey();
                        callback.onError(pendingZimId, mFailedResponse);
                    }
                }
                mVerifyCallbacks.clear();
            }
            // Resetting both fields ends the held state, whichever branch delivered.
            mLastVerifyCallback = null;
            mFailedResponse = null;
        }
    }

    /**
     * Static, so the logger passed in is installed on the shared Log class for every instance, not
     * only this one.
     */
    public static void setLogger(Logger logger) {
        Log.setLogger(logger);
    }

    // 给smile设置商家信息。
    private void setMerchantInfo(Map<String, Object> info) {
        Log.d(
            TAG,
            "setMerchantInfo() info=["
                + (info == null ? "null" : TextUtils.join(",", info.entrySet()))
                + "], mExtInfo=["
                + (mExtInfo != null ? TextUtils.join(",", mExtInfo.entrySet()) : "null") + "]");
        // A null map keeps the previous info. Otherwise the old contents are replaced rather than
        // merged, so keys from an earlier call disappear.
        if (info != null) {
            this.mExtInfo.clear();
            this.mExtInfo.putAll(info);
        }
    }

    /**
     * Clears the connection and the proxy even if the platform unbind throws, so the next
     * operation binds afresh. Pending callbacks are not told here; most callers report their own
     * error right after.
     */
    private void unbindService() {
        Log.e(TAG,
            StringHelper.build("mContext.unbindService() serviceConnection=")
                .append(mServiceConnection).toString());
        try {
            if (null != mServiceConnection) {

                mContext.unbindService(mServiceConnection);

            }
        } catch (Throwable t) {
            Log.w(TAG, "", t);
        } finally {
            mServiceConnection = null;
            mSmileToPayService = null;
        }
    }

    /**
     * Checks its arguments on the caller's thread, then creates the booth on the worker, binding
     * first if needed. A null callback throws at once. Every other invalid argument is reported
     * with code 1 and nothing is queued.
     */
    public void boothCreate(final ViewGroup rootView, final ViewGroup.LayoutParams layoutParams,
                     final Map<String, Object> params, final BoothCallback callback) {
        Log.i(TAG,
            new StringBuilder("boothCreate() begin, layoutParams=").append(layoutParams)
                .append(" params:")
                .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());

        if (callback == null) {
            throw new RuntimeException("BoothCallback is essential, can't be null.");
        } else if (rootView == null) {
            callback.error(1,
                "ViewGroup rootView is essential, can't be null.");
            return;
        } else if (layoutParams == null) {
            callback.error(1,
                "ViewGroup.LayoutParams layoutParams is essential, can't be null.");
            return;
        } else if (params == null || params.isEmpty()) {
            // For an empty map the message ends in "[]". For a null map StringBuilder appends the
            // text "null".
            StringBuilder sb = StringHelper
                .build("contentData is essential, can't be empty: params=").append(
                    params != null ? "[]" : null);
            callback.error(1, sb.toString());
            return;
        } else {
            Object contentData = params.get("contentData");
            if (contentData == null || TextUtils.isEmpty(contentData.toString())) {
                callback.error(1,
                    "contentData is essential, can't be empty.");
                return;
            }
            // The emptiness check uses toString(), so a non-string value such as 5 passes that
            // check and is rejected here instead.
            if (!(contentData instanceof String)) {
                callback.error(1,
                    "contentData should be 'java.lang.String' Type.");
                return;
            }
        }

        // This writes into the caller's map, so params must be mutable; an unmodifiable map throws
        // UnsupportedOperationException on the caller's thread.
        params.put("packageName", rootView.getContext().getPackageName());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "boothCreate() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        // 在串行Handler中靠前执行doBoothCreate()
                        mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                doBoothCreate(rootView, layoutParams, params, callback);
                            }
                        });
                        // doBoothCreate was queued at the front before binding. The setup task
                        // that onServiceConnected later puts at the front runs ahead of it, so
                        // install and event registration happen before the booth is created.
                        bindService();
                    } else {
                        // Already bound: creation runs immediately inside this worker task.
                        doBoothCreate(rootView, layoutParams, params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    callback.error(-1, StringHelper.build("smile服务连接异常: ")
                        .append(android.util.Log.getStackTraceString(t)).toString());
                }
            }
        });
    }

    /**
     * Sends booth command 3 on the worker, then releases and clears mBoothCallback. When unbound
     * it binds first and queues the command at the front of the worker queue.
     */
    public void boothDestroy(final Map<String, Object> params) {
        Log.i(
            TAG,
            StringHelper.build("boothDestroy() begin, params:")
                .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "boothDestroy() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        // 确保，boothInvoke()在串行Handler中运行的靠前~
                        mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                // Queued at the front after bindService returns. If the connection
                                // arrived during the wait, this goes ahead of the install setup
                                // task that is already waiting there.
                                boothInvoke(3, params, null);

                                if (mBoothCallback == null) {
                                    Log.w(TAG, "null == mBoothCallback  1.");
                                } else {
                                    // The callback is released even when boothInvoke could not
                                    // reach the service. In that case boothInvoke has already sent
                                    // it a connection error.
                                    mBoothCallback.release();
                                    mBoothCallback = null;
                                }

                            }
                        });
                    } else {
                        boothInvoke(3, params, null);

                        if (mBoothCallback == null) {
                            Log.w(TAG, "null == mBoothCallback  2.");
                        } else {
                            mBoothCallback.release();
                            mBoothCallback = null;
                        }
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    // Failures of this task go to the stored booth callback, which is then cleared
                    // without release() being called.
                    if (mBoothCallback == null) {
                        Log.w(TAG, "null == mBoothCallback  3.");
                    } else {
                        mBoothCallback.error(-1, StringHelper.build("smile服务连接异常: ")
                            .append(android.util.Log.getStackTraceString(t)).toString());
                        mBoothCallback = null;
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread and is also called directly from the booth tasks. It sends
     * commandCode plus params as one Bundle. callback may be null, as it is for pause, resume and
     * destroy.
     */
    public void boothInvoke(int boothCommandCode, Map<String, Object> params,
                     final IBoothCallback.Stub callback) {
        if (mSmileToPayService != null) {
            Bundle bundle = new Bundle();

            bundle.putInt("commandCode", boothCommandCode);

            if (params != null && !params.isEmpty()) {
                bundle.putAll(BundleUtils.mapToBundle(params));
            }
            Log.i(TAG, StringHelper.build("mSmileToPayService.boothInvoke() begin : boothCommandCode=")
                .append(BoothView.commandCode(boothCommandCode)).append(", bundle=").append(bundle)
                .toString());
            try {
                mSmileToPayService.boothInvoke(bundle, callback);
            } catch (Exception e) {
                Log.w(TAG, e);
                // Remote failures are reported through mBoothCallback, not through the callback
                // argument, and the binding is kept.
                if (mBoothCallback != null) {
                    mBoothCallback.error(-1, StringHelper.build("smile服务连接异常: ")
                        .append(android.util.Log.getStackTraceString(e)).toString());
                }
            }
        } else {
            // Without a proxy the command is dropped, and only the stored booth callback is told.
            if (mBoothCallback != null) {
                mBoothCallback.error(-1, "smile服务连接异常");
            }
        }
    }

    /**
     * Booth command 2 follows the same bind-then-front-of-queue pattern as boothDestroy, without
     * changing mBoothCallback.
     */
    public void boothPause(final Map<String, Object> params) {
        Log.i(TAG, StringHelper.build("boothPause() begin, params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "boothPause() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        // 确保，boothInvoke()在串行Handler中运行的靠前~
                        mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                boothInvoke(2, params, null);
                            }
                        });
                    } else {
                        boothInvoke(2, params, null);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    if (mBoothCallback != null) {
                        mBoothCallback.error(-1, StringHelper.build("smile服务连接异常: ")
                            .append(android.util.Log.getStackTraceString(t)).toString());
                    }
                }
            }
        });
    }

    /**
     * Booth command 1 follows the same pattern as boothPause.
     */
    public void boothResume(final Map<String, Object> params) {
        Log.i(TAG, StringHelper.build("boothResume() begin, params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "boothResume() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        // 确保，boothInvoke()在串行Handler中运行的靠前~
                        mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                boothInvoke(1, params, null);
                            }
                        });
                    } else {
                        boothInvoke(1, params, null);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    if (mBoothCallback != null) {
                        mBoothCallback.error(-1, StringHelper.build("smile服务连接异常: ")
                            .append(android.util.Log.getStackTraceString(t)).toString());
                    }
                }
            }
        });
    }

    /**
     * When unbound, the worker task blocks in bindService for up to TIMEOUT. doCall is then posted
     * to the back of the queue, behind the setup task that onServiceConnected placed at the front.
     * A failed bind leads doCall to answer SMILE_APP_ERROR.
     */
    public void call(final int type, final Map<String, Object> params, final GeneralCallback callback) {
        Log.i(TAG, new StringBuilder("call() begin, type=").append(type).append(" params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "call() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        // Re-posting, rather than calling doCall directly, lets the connection's
                        // setup task run before this request.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doCall(type, params, callback);
                            }
                        });
                    } else {
                        doCall(type, params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    // Unexpected failures in this task reach only this request's callback, as
                    // SMILE_APP_ERROR.
                    handleFailedCall(ZCodeConstants.SMILE_APP_ERROR, callback);
                }
            }
        });
    }

    /**
     * String-typed call with the same scheduling as the int variant, ending in callV2.
     */
    public void call(final String type, final Map<String, Object> params, final GeneralCallback callback) {
        Log.i(TAG, StringHelper.build("call() begin, type=", type, " params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "call() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doCall(type, params, callback);
                            }
                        });
                    } else {
                        doCall(type, params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleFailedCall(ZCodeConstants.SMILE_APP_ERROR, callback);
                }
            }
        });
    }

    /**
     * cancel() uses the same scheduling as call(), ending in doCancel and the service's cancel.
     */
    public void cancel(final int type, final Map<String, Object> params, final GeneralCallback callback) {
        Log.i(TAG, new StringBuilder("cancel() begin, type=").append(type).append(" params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "cancel() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doCancel(type, params, callback);
                            }
                        });
                    } else {
                        doCancel(type, params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleFailedCall(ZCodeConstants.SMILE_APP_ERROR, callback);
                }
            }
        });
    }

    /**
     * String-typed cancel, ending in cancelV2.
     */
    public void cancel(final String type, final Map<String, Object> params, final GeneralCallback callback) {
        Log.i(TAG, StringHelper.build("cancel() begin, type=", type, " params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "cancel() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doCancel(type, params, callback);
                            }
                        });
                    } else {
                        doCancel(type, params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleFailedCall(ZCodeConstants.SMILE_APP_ERROR, callback);
                }
            }
        });
    }

    /**
     * Queues a raw command. The params text is computed up front, so the worker's log shows the
     * map as it was when command() was called.
     */
    public void command(final Map<String, Object> params) {
        final String paramsText = params == null ? "null" : TextUtils.join(",", params.entrySet());
        Log.i(
            TAG,
            StringHelper.build("command() begin, params=", paramsText,
                ", mSmileToPayService=").append(mSmileToPayService).toString());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(
                    TAG,
                    StringHelper.build("command() in worker thread begin, params=")
                        .append(paramsText).append(", mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doCommand(params);
                            }
                        });
                    } else {
                        doCommand(params);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    // command has no callback of its own, so a failure here fails every pending
                    // detect and verify callback.
                    handleException(ZCodeConstants.SMILE_APP_ERROR, null, null);
                }
            }
        });

    }

    /**
     * Starts a cloud detect session under zimId. The caller's params map is written to, and a null
     * map is replaced.
     */
    public void detect(final String zimId, Map<String, Object> params,
                final DetectCallback detectCallback) {
        final String paramsText = params == null ? "null" : TextUtils.join(",", params.keySet());
        Log.i(TAG, "detect() begin, zimId=" + zimId + ", params=" + paramsText);

        //透传
        if (TextUtils.isEmpty(zimId)) {
            if(params == null){
                params = new HashMap<String, Object>();
            }
            // An empty zimId turns the request into command 0. doCommand then clears the recorded
            // detect session, and detectCallback is never used or notified.
            params.put("commandCode", 0);
            command(params);
            return;
        }

        if (params == null) {
            params = new HashMap<String, Object>();
        }

        // 设置本次接在云端执行
        params.put("verifyMode", 0);
        final Map<String, Object> extInfo = params;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(
                    TAG,
                    StringHelper.build("detect() in worker thread begin, zimId=")
                        .append(zimId).append(", params=").append(paramsText)
                        .append(", mSmileToPayService=").append(mSmileToPayService).toString());

                // Starting a detect drops all pending verify and feature callbacks without
                // notifying them.
                mVerifyCallbacks.clear();
                // A second detect with the same zimId replaces the earlier callback in the map.
                mDetectCallbacks.put(zimId, detectCallback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doDetect(zimId, extInfo, detectCallback);
                            }
                        });
                    } else {
                        doDetect(zimId, extInfo, detectCallback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    // Only this detect's callback is failed, and it is removed from
                    // mDetectCallbacks first.
                    handleException(ZCodeConstants.SMILE_APP_ERROR, detectCallback, null);
                }
            }
        });

    }

    /**
     * Local detect on the device, filed under ZIM_ID_LOCAL_DETECT. Like the cloud variant, it
     * writes verifyMode into the caller's map.
     */
    public void detect(Map<String, Object> info, final DetectCallback detectCallback) {
        final String paramsText = info == null ? "null" : TextUtils.join(",", info.keySet());
        Log.i(TAG, "detect(Local) begin, params=" + paramsText);

        if (info == null) {
            info = new HashMap<String, Object>();
        }

        // 设置本次接在端上执行
        info.put("verifyMode", 1);
        final Map<String, Object> extInfo = info;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(
                    TAG,
                    StringHelper.build("detect(Local) in worker thread begin, params=")
                        .append(paramsText).append(", mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                mVerifyCallbacks.clear();
                // Every local detect uses the same key, so a newer one replaces the older
                // callback.
                mDetectCallbacks.put(ZIM_ID_LOCAL_DETECT, detectCallback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doDetect(ZIM_ID_LOCAL_DETECT, extInfo, detectCallback);
                            }
                        });
                    } else {
                        doDetect(ZIM_ID_LOCAL_DETECT, extInfo, detectCallback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.SMILE_APP_ERROR, detectCallback, null);
                }
            }
        });
    }


    /**
     * Answers from the cached booth meta info when it still parses as JSON with both "sn" and
     * "bizTid". Otherwise it clears the cache and asks the service, binding first if needed.
     */
    public void getBoothMetaInfo(final Map<String, Object> params, final BoothMetaInfoCallback callback) {
        Log.i(TAG, StringHelper.build("getBoothMetaInfo() begin, params:")
                .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "getBoothMetaInfo() in worker thread begin");
                // A cache that is not valid JSON is only logged. Control then falls through to a
                // fresh fetch.
                if(!TextUtils.isEmpty(boothMetaInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(boothMetaInfo);
                        if(jsonObject.has("sn") && jsonObject.has("bizTid")) {
                            callback.metaInfo(boothMetaInfo, null);
                            return;
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, e);
                    }
                }
                // The cache is emptied before fetching, so a failed fetch leaves nothing stale
                // behind.
                boothMetaInfo = null;
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doGetBoothMetaInfo(params, callback);
                            }
                        });
                    } else {
                        doGetBoothMetaInfo(params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    if (callback != null) {
                        callback.error(-1, StringHelper.build("smile服务连接异常: ")
                            .append(android.util.Log.getStackTraceString(t)).toString());
                    }
                }
            }
        });
    }

    // 应该传商家信息。
    public void getMetaInfo(final Map<String, Object> params, final MetaInfoCallback callback) {
        final String paramsText = params == null ? "null" : TextUtils.join(",", params.entrySet());
        Log.i(TAG, "getMetaInfo() begin, params=" + paramsText);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Merchant info is stored before any bind, so the install() that the connection
                // setup sends already carries these params.
                setMerchantInfo(params);

                Log.i(
                    TAG,
                    "getMetaInfo() in worker thread begin, params=" + paramsText
                        + ", mSmileToPayService=" + mSmileToPayService);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doGetMetaInfo(params, callback);
                            }
                        });
                    } else {
                        doGetMetaInfo(params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    Map<String, Object> result = new HashMap<String, Object>(2);
                    // Unexpected failures in this task use GET_METAINFO_EXCEPTION, unlike the
                    // GET_METAINFO_ERROR that doGetMetaInfo reports.
                    result.put("subCode", ZCodeConstants.GET_METAINFO_EXCEPTION);
                    result.put("subMsg", ZCodeConstants
                        .getMessage(ZCodeConstants.GET_METAINFO_EXCEPTION));
                    try {
                        callback.onMetaInfo(null, result);
                    } catch (Throwable tr) {
                        Log.w(TAG, tr);
                    }
                }
            }
        });
    }

    /**
     * Files the callback under ZIM_ID_INSERT_FEATURE and clears pending detect callbacks without
     * notice. It then binds if needed and runs doInsertFeature on the worker.
     */
    public void insertFeature(final String databaseName, final FeatureListInfo featureListInfo,
                       final FeatureCallback featureCallback) {
        Log.i(TAG, "insertFeature() begin, databaseName=" + databaseName);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(
                    TAG,
                    StringHelper.build("insertFeature() in worker thread begin, databaseName=")
                        .append(databaseName).append(", mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                mDetectCallbacks.clear();
                // A second insert before the first finishes replaces the earlier callback in the
                // map.
                mVerifyCallbacks.put(ZIM_ID_INSERT_FEATURE, featureCallback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doInsertFeature(databaseName, featureListInfo, featureCallback);
                            }
                        });
                    } else {
                        doInsertFeature(databaseName, featureListInfo, featureCallback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.FEATURE_ERROR, null, featureCallback);
                }
            }
        });
    }

    // 应该传商家信息。
    public void install(final Map<String, Object> extInfo) {
        // Stores the merchant info on the worker. When unbound, binding alone triggers install,
        // because the connection setup sends mExtInfo.
        Log.d(TAG, "Zoloz.install() : extInfo=" + extInfo);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setMerchantInfo(extInfo);
                if (null == mSmileToPayService) {
                    bindService();
                } else {
                    try {
                        // Already bound: install is sent straight away with the new info. Failures
                        // are only logged.
                        mSmileToPayService.install(ZolozImpl.this.mExtInfo);
                    } catch (Throwable t) {
                        Log.e(TAG, t);
                    }
                }
            }
        });
    }

    /**
     * Same scheduling as insertFeature, with the ZIM_ID_LOAD_FEATURE slot.
     */
    public void loadFeature(final String databaseName, final FeatureListInfo featureListInfo,
                     final FeatureCallback featureCallback) {
        Log.i(TAG, "loadFeature() begin, databaseName=" + databaseName);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(
                    TAG,
                    StringHelper.build("loadFeature() in worker thread begin, databaseName=")
                        .append(databaseName).append(", mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                mDetectCallbacks.clear();
                mVerifyCallbacks.put(ZIM_ID_LOAD_FEATURE, featureCallback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doLoadFeature(databaseName, featureListInfo, featureCallback);
                            }
                        });
                    } else {
                        doLoadFeature(databaseName, featureListInfo, featureCallback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.FEATURE_ERROR, null, featureCallback);
                }
            }
        });

    }

    /**
     * Queues a query. The outcome reaches the callback through the one-shot mQueryCallback slot
     * set in doQuery.
     */
    public void query(final int action, final Map<String, Object> params, final QueryCallback callback) {
        Log.i(TAG, new StringBuilder("query() begin, action=").append(action).append(" params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "query() in worker thread begin");
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doQuery(action, params, callback);
                            }
                        });
                    } else {
                        doQuery(action, params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    if (callback != null) {
                        callback.onError(-1, "smile服务连接异常");
                    }
                }
            }
        });

    }

    /**
     * Runs synchronously on the caller's thread and never binds. It returns null when unbound or
     * when the remote call fails. The querySmileFeature type is answered locally, without the
     * service.
     */
    public Map querySync(Map params) {
        Log.i(TAG, StringHelper.build("querySync(), params:")
            .append(params != null ? TextUtils.join(",", params.entrySet()) : null).toString());

        // 查询smile支持的特征
        if(params != null
                && params.containsKey("querySyncType")
                && "querySmileFeature".equals(params.get("querySyncType"))) {
            Map resultMap = new HashMap();
            try {
                PackageManager packageManager = mContext.getPackageManager();
                // If the package is not installed, the lookup throws NameNotFoundException. That
                // is caught below, and an empty map is returned.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ZolozImpl.SMILE2PAY_PACKAGE,
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // The meta-data value is split on commas. For example "a,b" gives ["a","b"],
                    // while a missing key gives "", which becomes the one-element list [""].
                    String supportedFeature = applicationInfo.metaData.getString("supportedFeatures", "");
                    List<String> featuresList = Arrays.asList(supportedFeature.split(","));
                    resultMap.put("smileFeature", featuresList);
                }
            } catch (Exception e) {
                 Log.w(TAG, e);
            }
            Log.i(TAG, StringHelper.build("querySync(), result:")
                    .append(TextUtils.join(",", resultMap.entrySet())).toString());
            return resultMap;
        }

        if (mSmileToPayService == null) {
            return null;
        }
        try {
            return mSmileToPayService.querySync(params);
        } catch (Throwable t) {
            // 异常信息含ContentData时改用querySyncV2
            if (t.getMessage() != null && t.getMessage()
                    .contains("com.alipay.dragonfly.payresult.module.view.bean.ContentData")) {
                try {
                    // The retry goes through querySyncV2 with the same params. A failure there is
                    // logged, and null is returned.
                    return mSmileToPayService.querySyncV2(params);
                } catch (Throwable throwable) {
                    Log.e(TAG, throwable);
                }
            } else {
                Log.e(TAG, t);
            }
            return null;
        }
    }

    @Deprecated
    public void register(int frameType, CameraPreviewCallback callback) {
        throw new RuntimeException(
            "Please call register(int, Map<String, Object>, CameraPreviewCallback) instead.");
    }

    /**
     * Registers a camera preview callback on the worker, binding first if needed, then runs
     * doRegister.
     */
    public void register(final int frameType, final Map<String, Object> params,
                  final CameraPreviewCallback callback) {
        Log.i(TAG, "register() begin, frameType=" + frameType);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, StringHelper.build("register() in worker thread begin, frameType=")
                    .append(frameType).toString());
                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doRegister(frameType, params, callback);
                            }
                        });
                    } else {
                        doRegister(frameType, params, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    callback.error(-2, t.getMessage(),
                        null);
                }
            }
        });

    }

    /**
     * Runs on the caller's thread and creates the ZolozScan on first use. Registration does not
     * involve the smile service.
     */
    public void register(Map<String, Object> params, ScanCallback callback) {
        if (null == mZolozScan) {
            mZolozScan = new ZolozScan(mContext);
        }
        mZolozScan.register(params, callback);
    }

    /**
     * Loads features with an empty database name. InstallCallback is passed where a
     * FeatureCallback is expected. A FeatureListInfo is built only from non-empty params.
     */
    public void register(Map<String, Object> params, InstallCallback callback) {
        FeatureListInfo featureListInfo = null;
        if (params != null && !params.isEmpty()) {
            featureListInfo = new FeatureListInfo(null, null, params);
        }
        loadFeature("", featureListInfo, callback);
    }

    /**
     * Binds on the worker thread, so the caller (often the main thread, where the connection is
     * delivered) does not wait for the bind.
     */
    public boolean register(final SmileEventCallback callback) {
        // The callback stays in the stub even if the service is not yet connected.
        // onServiceConnected registers the stub with the service once a connection arrives.
        boolean result = mSmileEventCallback.register(callback);

        if (null == mSmileToPayService) {
            postBindService();
        }
        return result;
    }

    /**
     * Same as register(SmileEventCallback), but for the operation event stub, which
     * onServiceConnected registers through registerOperation.
     */
    public boolean registerOperationEvent(final SmileEventCallback callback) {
        boolean result = mOperationEventCallback.register(callback);

        if (null == mSmileToPayService) {
            postBindService();
        }
        return result;
    }

    /**
     * Queues bindService on the worker thread, so the caller does not block on the connection
     * latch.
     */
    private void postBindService() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                bindService();
            }
        });
    }


    /**
     * Same scheduling as insertFeature, with the ZIM_ID_RELEASE_FEATURE slot.
     */
    public void releaseFeature(final String databaseName, final FeatureCallback featureCallback) {
        Log.i(TAG, "releaseFeature() begin, databaseName=" + databaseName);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(
                    TAG,
                    StringHelper.build("releaseFeature() in worker thread begin, databaseName=")
                        .append(databaseName).append(", mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                mDetectCallbacks.clear();
                mVerifyCallbacks.put(ZIM_ID_RELEASE_FEATURE, featureCallback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doReleaseFeature(databaseName, featureCallback);
                            }
                        });
                    } else {
                        doReleaseFeature(databaseName, featureCallback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.FEATURE_ERROR, null, featureCallback);
                }
            }
        });

    }

    /**
     * Same scheduling as insertFeature, with the ZIM_ID_REMOVE_FEATURE slot. The log text says
     * insertFeature even though this removes features.
     */
    public void removeFeature(final String databaseName, final List<String> faceIDs,
                       final FeatureCallback featureCallback) {
        Log.i(TAG, "insertFeature() begin, databaseName=" + databaseName);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(
                    TAG,
                    StringHelper.build("insertFeature() in worker thread begin, databaseName=")
                        .append(databaseName).append(", mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                mDetectCallbacks.clear();
                mVerifyCallbacks.put(ZIM_ID_REMOVE_FEATURE, featureCallback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doRemoveFeature(databaseName, faceIDs, featureCallback);
                            }
                        });
                    } else {
                        doRemoveFeature(databaseName, faceIDs, featureCallback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.FEATURE_ERROR, null, featureCallback);
                }
            }
        });

    }

    /**
     * Called back on the main thread with true on connect and false on disconnect. While one is
     * set, a disconnect always triggers a rebind.
     */
    public void setConnectCallback(ZolozConnectCallback connectCallback) {
        Log.i(TAG, "setConnectCallback: connectCallback=" + connectCallback);
        this.mConnectCallback = connectCallback;
    }

    /**
     * Same scheduling as insertFeature, with the ZIM_ID_SET_FEATURE_ORDER slot.
     */
    public void setFeatureOrder(final List<String> facedbOrder, final FeatureCallback featureCallback) {
        Log.i(TAG, "insertFeature() begin");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, StringHelper.build("insertFeature() in worker thread begin, mSmileToPayService=")
                    .append(mSmileToPayService).toString());

                mDetectCallbacks.clear();
                mVerifyCallbacks.put(ZIM_ID_SET_FEATURE_ORDER, featureCallback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doSetFeatureOrder(facedbOrder, featureCallback);
                            }
                        });
                    } else {
                        doSetFeatureOrder(facedbOrder, featureCallback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.FEATURE_ERROR, null, featureCallback);
                }
            }
        });

    }

    /**
     * A verify under ZIM_ID_SPEEDY_VERIFY with zimMode lite. When params is non-null, the caller's
     * own map is written to.
     */
    public void speedyVerify(final Map<String, Object> params, final VerifyCallback callback) {
        Log.i(TAG,
                "speedyVerify() begin, params="
                        + (params == null ? "null" : TextUtils.join(",",
                        params.entrySet())));

        final Map<String, Object> extInfo = params != null ? params : new HashMap<String, Object>();
        // 设置本次接口的zimMode为lite
        extInfo.put("zimMode", "lite");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,
                        StringHelper.build("speedyVerify() in worker thread begin:  mSmileToPayService=")
                                .append(mSmileToPayService).toString());

                mDetectCallbacks.clear();
                // Only one speedy verify can be pending, because a newer one replaces the callback
                // under the fixed key.
                mVerifyCallbacks.put(ZIM_ID_SPEEDY_VERIFY, callback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doVerify(ZIM_ID_SPEEDY_VERIFY, extInfo, callback);
                            }
                        });
                    } else {
                        doVerify(ZIM_ID_SPEEDY_VERIFY, extInfo, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.SMILE_APP_ERROR, null, callback);
                }
            }
        });

    }

    public void unregister(ScanCallback callback) {
        if (null != mZolozScan) {
            mZolozScan.unregister(callback);
        }
    }

    /**
     * The camera singleton handles unregistering, on the caller's thread.
     */
    public void unregister(CameraPreviewCallback callback) {
        ZolozCamera.getInstance().unregister(callback);
    }

    /**
     * Removes the callback on the caller's thread. If other callbacks remain and there is no
     * proxy, a bind is queued so they can still receive events.
     */
    public boolean unregister(SmileEventCallback callback) {
        boolean result = mSmileEventCallback.unregister(callback);

        if (!mSmileEventCallback.isEmpty() && null == mSmileToPayService) {
            postBindService();
        }
        return result;
    }

    /**
     * Same as unregister(SmileEventCallback), applied to the operation event stub.
     */
    public boolean unregisterOperationEvent(final SmileEventCallback callback) {
        boolean result = mOperationEventCallback.unregister(callback);

        if (!mOperationEventCallback.isEmpty() && null == mSmileToPayService) {
            postBindService();
        }
        return result;
    }


    /**
     * Cloud verify. The caller's params map gets verifyMode 0, and a null map is replaced with a
     * new one.
     */
    public void verify(final String zimId, Map<String, Object> params,
                final VerifyCallback callback) {
        final String paramsText = params == null ? "null" : TextUtils.join(",", params.keySet());
        Log.i(TAG, "verify() begin, zimId=" + zimId + ", params=" + paramsText);

        if (params == null) {
            params = new HashMap<String, Object>();
        }

        // 设置本次接在云端执行
        params.put("verifyMode", 0);
        final Map<String, Object> extInfo = params;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,
                    StringHelper.build("verify() in worker thread begin, zimId=").append(zimId)
                        .append(", params=").append(paramsText).append(", mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                // The zimId may be replaced here. The callback is filed, and the request sent,
                // under the returned id.
                final String newZimId = parseInitParams(zimId, extInfo);

                mDetectCallbacks.clear();
                // Pending detect callbacks are dropped without notice. A repeat verify with the
                // same id replaces the earlier callback.
                mVerifyCallbacks.put(newZimId, callback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doVerify(newZimId, extInfo, callback);
                            }
                        });
                    } else {
                        doVerify(newZimId, extInfo, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.SMILE_APP_ERROR, null, callback);
                }
            }
        });
    }

    /**
     * Local verify under ZIM_ID_LOCAL_VERIFY. The caller's map gets verifyMode 1, and
     * parseInitParams is not applied.
     */
    public void verify(Map<String, Object> info, final VerifyCallback callback) {
        final String paramsText = info == null ? "null" : TextUtils.join(",", info.keySet());
        Log.i(TAG, "verify(Local) begin, params=" + paramsText);

        if (info == null) {
            info = new HashMap<String, Object>();
        }

        // 设置本次接在端上执行
        info.put("verifyMode", 1);
        final Map<String, Object> extInfo = info;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,
                    StringHelper.build("verify(Local) in worker thread begin:  mSmileToPayService=")
                        .append(mSmileToPayService).toString());

                mDetectCallbacks.clear();
                mVerifyCallbacks.put(ZIM_ID_LOCAL_VERIFY, callback);

                try {
                    if (null == mSmileToPayService) {
                        bindService();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doVerify(ZIM_ID_LOCAL_VERIFY, extInfo, callback);
                            }
                        });
                    } else {
                        doVerify(ZIM_ID_LOCAL_VERIFY, extInfo, callback);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                    handleException(ZCodeConstants.SMILE_APP_ERROR, null, callback);
                }
            }
        });

    }

    /**
     * One instance per bind. The platform calls it on the main thread. Connect and disconnect
     * count down its latch to release bindService, and both change the outer fields.
     */
    public class ZolozServiceConnection implements ServiceConnection {
        /**
         * Counted down once on connect or disconnect. bindService waits on it, and a second
         * countDown has no effect.
         */
        public CountDownLatch countDownLatch = new CountDownLatch(1);

        /**
         * The constructor is private, so only bindService creates connections.
         */
        private ZolozServiceConnection() {}

        /**
         * Only logs. The connection and proxy fields are left as they are, and no rebind is
         * started.
         */
        @Override
        public void onBindingDied(ComponentName name) {
            Log.w(TAG, ZolozServiceConnection.class.getSimpleName() + ".onBindingDied() : name="
                + name);
        }

        /**
         * Sets the proxy, then queues setup at the front of the worker queue: install, event
         * registration, operation registration, and a replay of the recorded detect. Finally it
         * releases bindService and notifies mConnectCallback.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, ZolozServiceConnection.class.getSimpleName()
                + ".onServiceConnected() : name=" + name + ", service=" + service);
            // The proxy is set here on the main thread, while the worker thread reads it after the
            // latch releases.
            mSmileToPayService = ISmile2PayService.Stub.asInterface(service);

            // 确保，mSmileToPayService.install()在串行Handler中运行的靠前~
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "mSmileToPayService.install(mExtInfo) : mExtInfo=" + mExtInfo);
                        // Sends the merchant info as it is when this task runs, which may be after
                        // a setMerchantInfo that ran after the connect.
                        mSmileToPayService.install(mExtInfo);
                    } catch (Throwable t) {
                        Log.e(TAG, "Failed to call Smile2PayService.install()", t);
                        if (t instanceof DeadObjectException
                            || t instanceof TransactionTooLargeException) {
                            // A dead binder or oversized transaction ends the setup. The later
                            // registrations and the detect replay are skipped, and the next
                            // request rebinds.
                            unbindService();
                            return;
                        }
                    }

                    try {
                        mSmileToPayService.register(mSmileEventCallback);
                    } catch (Throwable t) {
                        Log.e(TAG, "Failed to call Smile2PayService.register(ISmileEventCallback)",
                            t);
                        if (t instanceof DeadObjectException
                            || t instanceof TransactionTooLargeException) {
                            unbindService();
                            return;
                        }
                    }

                    try {
                        // The service receives the package name of this app with the operation
                        // event callback.
                        Map param = new HashMap();
                        param.put("packageName", mContext.getPackageName());
                        mSmileToPayService.registerOperation(param,mOperationEventCallback);
                        Log.i(TAG, "registerOperation success");
                    } catch (Throwable t) {
                        Log.e(TAG, "Failed to call Smile2PayService.registerOperation(ISmileEventCallback)",
                                t);
                        if (t instanceof DeadObjectException
                                || t instanceof TransactionTooLargeException) {
                            unbindService();
                            return;
                        }
                    }

                    // Replays the recorded detect through doDetect with its stored zimId, copied
                    // params and callback. The session stays recorded, so the next reconnect
                    // replays it too.
                    if(lastDetectEntity != null){
                        Log.d(TAG, StringHelper.build("doDetect() : lastDetectEntity=")
                                .append(lastDetectEntity).toString());
                        doDetect(lastDetectEntity.zimId, lastDetectEntity.params, lastDetectEntity.detectCallback);
                    }
                }
            });

            Log.d(TAG, "countDownLatch.countDown() 1");
            // Counting down after posting the setup task puts that task in the queue before the
            // worker resumes. Requests then re-posted to the back run after it.
            countDownLatch.countDown();

            // Called on the main thread after the setup task has been queued, not after it has
            // run.
            if (mConnectCallback != null) {
                mConnectCallback.onConnect(true, name);
            }
        }

        /**
         * Unbinds this connection, clears the proxy, and fails every pending callback with
         * DISCONNECT_ERROR. It then rebinds when a connect callback, a smile event callback or a
         * recorded detect session still needs the service.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, ZolozServiceConnection.class.getSimpleName()
                + ".onServiceDisconnected() : name=" + name);
            Log.e(TAG, "mContext.unbindService(this)");
            try {
                // The connection is unbound explicitly, so the platform will not reconnect it. A
                // rebind below creates a new connection.
                mContext.unbindService(this);
            } catch (Throwable t) {
                Log.w(TAG, "", t);
            } finally {
                Log.d(TAG, "countDownLatch.countDown() 2");
                // The latch is released here as well, so a bindService still waiting returns at
                // once instead of waiting out TIMEOUT.
                countDownLatch.countDown();

                mServiceConnection = null;
                mSmileToPayService = null;
            }

            // Called with both arguments null, so every pending detect and verify callback is
            // failed and both maps are emptied.
            handleException(ZCodeConstants.DISCONNECT_ERROR, null, null);

            // Operation event registrations alone do not set this flag. Only the three conditions
            // below can.
            boolean keepAlive = false;
            if (mConnectCallback != null) {
                keepAlive = true;
                mConnectCallback.onConnect(false, name);
            }

            if (!mSmileEventCallback.isEmpty()) {
                keepAlive = true;
            }

            if(lastDetectEntity != null){
                keepAlive = true;
            }

            Log.d(TAG, "keepAlive=" + keepAlive);
            if (keepAlive) {
                // The rebind is placed at the front of the worker queue, so requests already
                // waiting run after the new bind attempt.
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        bindService();
                    }
                });
            }
        }

    }

}
