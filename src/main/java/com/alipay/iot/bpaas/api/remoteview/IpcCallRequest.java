/*
 * A future that runs its IpcCall against the bound IBPaaSService2 and completes with the returned
 * Bundle. The SDK version gates the call: below 3.0.1, or unknown, it completes with a failure and
 * never calls the service. The listener hears onComplete before complete() delivers the result.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

public class IpcCallRequest extends IpcFuture<Bundle> {

    public final IpcCall call;

    public IpcCallRequest(final IpcCall ipcCall, Handler handler, IpcResultHandler<Bundle> resultHandler) {
        super(null, handler, resultHandler);
        this.call = ipcCall;
    }

    @Override
    public void invoke(IInterface service, TaskListener listener) throws RemoteException {
        // A null service fails this test too. The listener is notified, but complete() is not
        // called on this path.
        if(!(service instanceof IBPaaSService2)){
            BpasLog.warn(TAG, "invalid service:" + service);
            if(listener != null) {
                listener.onComplete(this);
            }
            return;
        }

        final long start = SystemClock.elapsedRealtime();
        final IBPaaSService2 bpaasService = (IBPaaSService2)service;

        IpcResult<Bundle> ipcResult;
        // An unloaded (null) version takes the failure branch.
        if(BPaaSVersion.isAtLeast301()) {
            // A null call gives a success with a null Bundle. A RemoteException from call.call
            // propagates before the listener or complete() run.
            Bundle result = call!=null?call.call(bpaasService): null;
            // elapsedRealtime ignores wall-clock changes, so the logged milliseconds are the true
            // duration.
            BpasLog.info(TAG, LogBuilder.newBuilder("call onSuccess, use time:").append((SystemClock.elapsedRealtime() - start)).toString());
            if (listener != null) {
                listener.onComplete(this);
            }
            ipcResult = successResult(result);
        }else {
            if (listener != null) {
                listener.onComplete(this);
            }
            ipcResult = failureResult(BPaaSResponse.RESULT_CODE_FAIL, "bpaas app not support version");
        }

        complete(ipcResult);
    }
}
