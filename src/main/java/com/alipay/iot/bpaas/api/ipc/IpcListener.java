package com.alipay.iot.bpaas.api.ipc;

/**
 * Hears the state of the connection to the BPaaS service app.
 */
public interface IpcListener {
    /**
     * Each method receives the channel whose connection state changed.
     */
    void onConnected(IpcChannel channel);

    void onDisconnected(IpcChannel channel);

    void onConnectionFailed(IpcChannel channel);
}
