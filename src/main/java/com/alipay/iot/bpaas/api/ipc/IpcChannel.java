/*
 * Declares the operations of a channel that writes IpcFuture requests, notifies registered
 * listeners, and keeps requests per appId in a wait list and an init-wait list until they are
 * handled, failed or removed, alongside connect, stop and connection-state queries; no behaviour
 * is defined here.
 */
package com.alipay.iot.bpaas.api.ipc;

import com.alipay.iot.bpaas.api.remoteview.IpcFuture;

public interface IpcChannel {

    void write(IpcFuture<?> ipcFuture);

    void addRpcListener(IpcListener listener);

    void removeRpcListener(IpcListener listener);

    void addWaitRequest(String appId, final IpcFuture<?> ipcFuture);

    void removeWaitRequest(String appId);

    void startInitRequest(IpcFuture<?> ipcFuture);

    void addInitWaitRequest(String appId, IpcFuture<?> ipcFuture);

    void removeInitWaitRequest(String appId);

    void stop();

    void failWaitRequests(String appId, String errCode);

    void connect();

    boolean removeRequest(String appId, String requestId);

    boolean isConnected();

    boolean isConnecting();

    void handleWaitRequests(String appId);
}
