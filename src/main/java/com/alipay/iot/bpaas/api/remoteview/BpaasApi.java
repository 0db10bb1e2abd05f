/*
 * Contract for talking to the bpaas service. It covers initialising and starting apps, calling
 * features and services, stopping a service, running a component, and tracking app info and IPC
 * connection state through listeners.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;

import java.util.Map;

public interface BpaasApi {
    void initApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSInitCallback callback);

    void startApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSCallback callback);

    void callFeature(String appId, IpcCall call, Bundle args, BPaaSCallback callback);

    String callService(String appId, String serviceCode, Bundle params, BPaaSCallback callback);

    void stopService(String sessionId, String appId, String serviceCode, Bundle params, BPaaSCallback callback);

    /**
     * isInner marks a call made inside the client, which needs no session id.
     */
    void runComponent(String appId, String componentId, Map<String, Object> params, String sessionId, BPaaSCallback callback, boolean isInner);

    AppInfo getAppInfo(String appId);

    void addAppInfoListener(AppInfoListener listener);

    void removeAppInfoListener(AppInfoListener listener);

    /**
     * The id of an app whose init has completed, or null when there is none.
     */
    String getInitedAppId();

    boolean isConnected();

    void addIpcListener(IpcListener listener);

    void removeIpcListener(IpcListener listener);



    /**
     * Registered through addAppInfoListener and called with an AppInfo.
     */
    public interface AppInfoListener {
        void onAppInfo(AppInfo appInfo);
    }
}
