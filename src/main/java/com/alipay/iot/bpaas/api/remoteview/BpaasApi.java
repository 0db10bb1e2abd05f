package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;

import java.util.Map;

/**
 * Calls the components make into the platform; each app-level call is keyed by appId.
 */
public interface BpaasApi {
    void initApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSInitCallback callback);

    void startApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSCallback callback);

    void callFeature(String appId, IpcCall call, Bundle args, BPaaSCallback callback);

    String callService(String appId, String plugin, Bundle data, BPaaSCallback callback);

    void sendCommand(String appId, String type, String uId, Bundle data, BPaaSCallback callback);

    /**
     * The animated flag is passed through to the implementation.
     */
    void runComponent(String appId,  String type, Map<String, Object> params, String args, BPaaSCallback callback, boolean animated);

    AppInfo getAppInfo(String appId);

    /**
     * Add and remove listeners in pairs so a listener is not kept after use.
     */
    void addAppInfoListener(AppInfoListener listener);

    void removeAppInfoListener(AppInfoListener listener);

    String getVersion();

    boolean isConnected();

    void addIpcListener(IpcListener listener);

    void removeIpcListener(IpcListener listener);



    public interface AppInfoListener {
        void onAppInfo(AppInfo appInfo);
    }
}
