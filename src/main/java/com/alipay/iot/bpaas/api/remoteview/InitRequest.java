/*
 * Wraps one init call to an IBPaaSService2 as an IpcFuture with a timeout. invoke sends initParams
 * together with an IInitCallback stub. When the service answers, the listener is told first, then
 * the future completes with a failure built from the error code or a success with no value. A
 * service object of any other type is only logged and reported to the listener, without completing
 * the future.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IInitCallback;

public class InitRequest extends IpcFuture<Void> {

	public final Bundle initParams;

	public final BPaaSInitCallback initCallback;

	public InitRequest(Bundle initParams, long timeout, Handler handler, BPaaSInitCallback initCallback, IpcFuture.IpcResultHandler<Void> ipcResultHandler) {
		super(null, handler, ipcResultHandler);
		this.initParams = initParams;
		this.initCallback = initCallback;
		setTimeout(timeout);
	}

	@Override
	public void invoke(IInterface iInterface, final IpcFuture.TaskListener listener) throws RemoteException {
		if (iInterface instanceof IBPaaSService2) {
			// elapsedRealtime is measured from here so both callbacks can log how long init took.
			final long startTime = SystemClock.elapsedRealtime();
			((IBPaaSService2) iInterface).init(initParams, new IInitCallback.Stub() {
				@Override
				public void onFail(String errCode, String errorMessage) {
					BpasLog.error(TAG, LogBuilder.joinStrings("init onFail subCode=", errCode, ",message=", errorMessage, ", use time=")
							.append(SystemClock.elapsedRealtime() - startTime)
							.toString());
					if (listener != null) {
						listener.onComplete(InitRequest.this);
					}
					// The failure is built from RESULT_CODE_FAIL and the service's own error code.
					complete(failureResult(BPaaSResponse.RESULT_CODE_FAIL, errCode));
				}

				@Override
				public void onSuccess() {
					BpasLog.info(TAG, LogBuilder.newBuilder("init onSuccess, use time:")
							.append(SystemClock.elapsedRealtime() - startTime).toString());
					if (listener != null) {
						listener.onComplete(InitRequest.this);
					}
					complete(successResult(null));
				}
			});
		} else {
			BpasLog.warn(TAG, "invalid service:" + iInterface);
			if (listener != null) {
				listener.onComplete(this);
			}
		}
	}
}
