package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.Map;

/**
 * Base of a BPaaS backend that runs the apps itself: the BpaasApi calls go to its start, run and stop entries.
 */
public abstract class BaseService extends BaseBpaasApi {

    /**
     * The BPaaS call that a result belongs to (the same names as CallType).
     */
    public enum ApiAction {
        IoTSdk, ABCPInit, ABCPStart, ABCPStop, ABCPInvoke, ABCPCall
    }

    public BaseService(Context context, String tag) {
        super(context, tag);
    }

    public abstract void startApp(String appId, AppInfo appInfo, Bundle extInfo, long timeoutMS,
                                  BPaaSInitCallback callback);

    public abstract void startAppV2(String appId, AppInfo appInfo, Bundle extInfo, long timeoutMS,
                                    BPaaSCallback callback);

    /**
     * Starts an entry (service) of an inited app; returns the session id.
     */
    public abstract String runEntry(String appId, String entry, Bundle params, BPaaSCallback callback);

    public abstract void stopEntry(String sessionId, String appId, String entry, Bundle params,
                                   BPaaSCallback callback);

    @Override
    public void initApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSInitCallback callback) {
        startApp(appId, appInfo, args, timeout, callback);
    }

    @Override
    public void startApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSCallback callback) {
        startAppV2(appId, appInfo, args, timeout, callback);
    }

    @Override
    public String callService(String appId, String plugin, Bundle data, BPaaSCallback callback) {
        return runEntry(appId, plugin, data, callback);
    }

    @Override
    public void sendCommand(String sessionId, String appId, String serviceCode, Bundle data, BPaaSCallback callback) {
        stopEntry(sessionId, appId, serviceCode, data, callback);
    }

    public void handleFailure(ApiAction action, String appId, int code, String subCode, Map<String, String> data,
                              BPaaSCallback callback) {
        handleFailure(CallType.valueOf(action.name()), appId, code, subCode, data, callback);
    }

    public void handleResponse(ApiAction action, String appId, BPaaSResponse response, Map<String, String> data,
                               BPaaSCallback callback) {
        handleResponse(CallType.valueOf(action.name()), appId, response, data, callback);
    }

    public void handleEvent(ApiAction action, String eventId, String data, Bundle extras, BPaaSCallback callback) {
        handleEvent(CallType.valueOf(action.name()), eventId, data, extras, callback);
    }
}
