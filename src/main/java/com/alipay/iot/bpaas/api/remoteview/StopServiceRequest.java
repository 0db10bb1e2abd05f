/*
 * Sends one stop-service call to the remote service and completes this IpcFuture from its
 * callback. invoke passes the app id, service name, args and extras in a single transaction, with
 * no shared-memory fallback. onResponse logs the elapsed time, tells the TaskListener and
 * completes the future with the response wrapped as a success result. onEvent only forwards to the
 * result handler when one is set. A service that is not an IBPaaSService2 is logged and reported
 * to the listener as done, without a result.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

public class StopServiceRequest extends IpcFuture<BPaaSResponse> {
    public final String appId;
    public final String serviceName;
    public final Bundle args;
    public final Bundle extras;

    public final static String LOG_TAG = "h0";
    public static String getTag() {
        return LOG_TAG;
    }

    public StopServiceRequest(String appId, String serviceName, Bundle args, Bundle extras,
                              Handler handler , IpcResultHandler<BPaaSResponse> callback){
        // No task name is passed to IpcFuture for this request.
        super(null, handler, callback);
        this.appId = appId;
        this.serviceName = serviceName;
        this.args = args;
        this.extras = extras;
    }

    /**
     * Casts without a check, so a response of any other type throws ClassCastException.
     */
    public static IpcResult convertResponse(StopServiceRequest request, Object response) {
        return request.successResult((BPaaSResponse) response);
    }

    @Override
    public void invoke(IInterface service, final TaskListener listener) throws RemoteException {
        if (service instanceof IBPaaSService2) {
            final long startTime = SystemClock.elapsedRealtime();
            ((IBPaaSService2) service).stopBPaaSService(appId, serviceName, args, extras, new IServiceCallback.Stub() {
                @Override
                public void onResponse(BPaaSResponse bPaaSResponse) {
                    BpasLog.debug(getTag(), LogBuilder.newBuilder("send response, use time:").append(SystemClock.elapsedRealtime() - startTime).toString());
                    if (listener != null) {
                        listener.onComplete(StopServiceRequest.this);
                    }
                    complete(convertResponse(StopServiceRequest.this, bPaaSResponse));
                }

                @Override
                public void onEvent(String event, String data, Bundle extras) {
                    if (callback != null) {
                        callback.onEvent(StopServiceRequest.this, event, data, extras);
                    }
                }
            });
        } else {
            BpasLog.warn(getTag(), "invalid service:" + service);
            if (listener != null) {
                listener.onComplete(this);
            }
        }
    }
}
