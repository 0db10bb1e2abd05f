/*
 * Future for one invoke call on the BPaaS service, carrying the package name, method name, AppInfo
 * and parameters. invoke sends these with a callback stub. Service events go to the result
 * handler, and the response is timed, reported to the task listener and then set as the future's
 * success result. A service that is not an IBPaaSService2 is only logged and reported to the
 * listener.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

public class IpcInvokeRequest extends IpcFuture<BPaaSResponse> {
    /**
     * Counts how many times invoke has reached a valid service, so a request sent more than once
     * shows a value above one.
     */
    public int callCount;
    public final String packageName;
    public final String methodName;
    public final Bundle params;
    public final AppInfo appInfo;

    public IpcInvokeRequest(String packageName, String methodName, AppInfo appInfo, Bundle params, Handler handler, IpcFuture.IpcResultHandler<BPaaSResponse> callback) {
        super(null, handler, callback);
        this.packageName = packageName;
        this.methodName = methodName;
        this.params = params;
        this.appInfo = appInfo;
    }

    @Override
    public void invoke(IInterface service, final IpcFuture.TaskListener listener) throws RemoteException {
        if (service instanceof IBPaaSService2) {
            // The counter is raised before the remote call, so an attempt that throws
            // RemoteException is still counted.
            callCount++;
            final long startTime = SystemClock.elapsedRealtime();
            ((IBPaaSService2) service).invoke(packageName, methodName, appInfo, params, new IServiceCallback.Stub() {
                @Override
                public void onEvent(String code, String message, Bundle args) {
                    if (callback != null) {
                        callback.onEvent(IpcInvokeRequest.this, code, message, args);
                    }
                }

                @Override
                public void onResponse(BPaaSResponse response) {
                    BpasLog.debug(TAG, LogBuilder.newBuilder("send response, use time:").append(SystemClock.elapsedRealtime() - startTime).toString());
                    // The listener is notified before complete(), matching InitV2Request.
                    if (listener != null) {
                        listener.onComplete(IpcInvokeRequest.this); // ipc调用已经完成
                    }
                    IpcInvokeRequest.this.complete(successResult(response)); // 设置结果
                }
            });
        } else {
            // The future is not completed on this path; only the listener is told that the task
            // ended.
            BpasLog.warn(TAG, "invalid service:" + service);
            if (listener != null) {
                listener.onComplete(IpcInvokeRequest.this);
            }
        }
    }
}
