/*
 * Future for the initV2 call on the BPaaS service. The constructor stores the init bundle and
 * callback and sets the timeout. invoke sends initV2 with a callback stub that forwards service
 * events to the result handler. On a response, the stub first tells the task listener that the IPC
 * has finished and then completes the future with a success result.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

public class InitV2Request extends IpcFuture<BPaaSResponse> {
    public final Bundle initParams;
    public final BPaaSCallback initCallback;

    public InitV2Request(Bundle initParams, long timeout, Handler handler, BPaaSCallback initCallback, IpcFuture.IpcResultHandler<BPaaSResponse> callback) {
        super(null, handler, callback);
        this.initParams = initParams;
        this.initCallback = initCallback;
        // 设置超时时间
        this.setTimeout(timeout);
    }

    @Override
    public void invoke(IInterface service, final IpcFuture.TaskListener listener) throws RemoteException {
        if (service instanceof IBPaaSService2) {
            // The start time uses elapsedRealtime, which only moves forward, so changes to the
            // wall clock cannot distort the logged duration.
            final long startTime = SystemClock.elapsedRealtime();
            ((IBPaaSService2) service).initV2(initParams, new IServiceCallback.Stub() {
                @Override
                public void onEvent(String code, String message, Bundle args) {
                    // callback comes from IpcFuture and may be null, in which case service events
                    // are dropped.
                    if (callback != null) {
                        callback.onEvent(InitV2Request.this, code, message, args);
                    }
                }

                @Override
                public void onResponse(BPaaSResponse response) {
                    BpasLog.debug(TAG, LogBuilder.newBuilder("initV2, send response, use time:").append(SystemClock.elapsedRealtime() - startTime).toString());
                    if (listener != null) {
                        listener.onComplete(InitV2Request.this); // ipc调用已经完成
                    }
                    InitV2Request.this.complete(successResult(response)); // 设置结果
                }
            });
        } else {
            // Any other service type is only logged. The listener still learns that the task
            // ended, but the future is not completed on this path.
            BpasLog.warn(TAG, "invalid service:" + service);
            if (listener != null) {
                listener.onComplete(InitV2Request.this);
            }
        }
    }
}
