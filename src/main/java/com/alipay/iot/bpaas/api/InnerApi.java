/*
 * Static pass-throughs to the BPaaSApi singleton: each call fetches getInstance() and forwards its
 * arguments unchanged, so listener registration and component invocation share that one instance's
 * state.
 */
package com.alipay.iot.bpaas.api;

import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;

import java.util.Map;

/**
 * BPaaSApi's members for the SDK's own components (booth views, component requests).
 */
public final class InnerApi {
    private InnerApi() {
    }

    public static void addIpcListener(IpcListener listener) {
        BPaaSApi.getInstance().addIpcListener(listener);
    }

    public static void removeIpcListener(IpcListener listener) {
        BPaaSApi.getInstance().removeIpcListener(listener);
    }

    /**
     * Forwards to invokeInner with params and callback exactly as given.
     */
    public static void invoke(String appId, String componentId, Map<String, Object> params, BPaaSCallback callback) {
        BPaaSApi.getInstance().invokeInner(appId, componentId, params, callback);
    }
}
