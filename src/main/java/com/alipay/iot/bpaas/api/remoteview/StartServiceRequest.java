/*
 * Sends one start-service call to the remote service and turns its callback into the result of
 * this IpcFuture. invoke first sends the Bundle as it is; if the binder rejects it as too large
 * and BPaaSVersion.isAtLeast303 holds, sendLargeData marshals the Bundle to bytes, writes them
 * into a shared-memory channel and sends a small Bundle carrying the descriptor, size and
 * large-data flag instead. Both paths go through sendWithMemoryFile, whose callback closes any
 * descriptor, tells the TaskListener and completes the future on a response, or forwards events to
 * the result handler.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;
import android.system.ErrnoException;

import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicLong;

public class StartServiceRequest extends IpcFuture<BPaaSResponse> {

    public final AppInfo appInfo;
    public final Bundle args;
    public final String appId;
    public final String serviceName;

    /**
     * Incremented once for each invoke that reaches a valid service, before anything is sent, so a
     * retried request counts every attempt.
     */
    public int callCount;

    public static final String SERVICE_PREFIX = "startService_";
    /**
     * Shared by every request, so each shared-memory channel gets its own id, such as
     * startService_0 and then startService_1.
     */
    public static volatile AtomicLong ID_COUNTER = new AtomicLong(0);

    public StartServiceRequest(String bPaaSId, String service, AppInfo appInfo, Bundle args,
                               String taskName, Handler handler,
                               IpcResultHandler<BPaaSResponse> callback) {
        super(taskName, handler, callback);
        this.appId = bPaaSId;
        this.serviceName = service;
        this.args = args;
        this.appInfo = appInfo;
    }

    /**
     * This method and getResultCallback both return the same callback field; onEvent checks the
     * result of this one and then calls through the other.
     */
    public static IpcResultHandler getCallback(StartServiceRequest request) {
        return request.callback;
    }

    /**
     * Casts without a check, so a response of any other type throws ClassCastException, and wraps
     * it with successResult without looking inside it.
     */
    public static IpcResult parseResponse(StartServiceRequest request, Object response) {
        return request.successResult((BPaaSResponse) response);
    }

    public static IpcResultHandler getResultCallback(StartServiceRequest request) {
        return request.callback;
    }

    @Override
    public void invoke(IInterface service, final TaskListener listener) throws RemoteException, ErrnoException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Any other kind of service is logged and reported to the listener as done; complete is
        // never called on that path.
        if (service instanceof IBPaaSService2) {
            callCount++;
            try {
                sendWithMemoryFile(args, service, listener, null);
            } catch (Exception e) {
                // Arguments too large for a binder transaction are resent through shared memory
                if (e instanceof TransactionTooLargeException) {
                    // When BPaaSVersion.isAtLeast303 is false, the oversize failure is rethrown
                    // unchanged instead of trying shared memory.
                    if (BPaaSVersion.isAtLeast303()) {
                        sendLargeData(args, service, listener);
                    } else {
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
        } else {
            BpasLog.warn(TAG, "invalid service:" + service);
            if (listener != null) {
                listener.onComplete(this);
            }
        }
    }

    private void sendLargeData(final Bundle args, IInterface service, TaskListener listener) throws RemoteException, ErrnoException, IOException {
        try {
            BpasLog.info(TAG, "largeMemoryDataCall begin");
            ParcelFileDescriptor memoryFileDescriptor = null;
            ParcelFileStream memoryFile = null;
            // Flattens the whole original Bundle; a null result is treated as a marshalling
            // failure.
            byte[] bytes = ParcelUtil.toBytes(args);
            if (bytes == null) {
                BpasLog.warn(TAG, "largeMemoryDataCall fail, marshall null");
                throw new Exception(BPaaSResponse.ECODE_MARSHALL_ERROR);
            }
            Bundle newArgs = new Bundle();
            try {
                // The channel is sized to exactly the marshalled bytes, so a 2,000,000-byte Bundle
                // gets a 2,000,000-byte channel.
                memoryFile = HiddenApiUtil.createChannel(nextServiceId(), bytes.length);
                if (memoryFile == null) {
                    BpasLog.warn(TAG, "largeMemoryDataCall fail, createMemoryFile null");
                    throw new Exception(BPaaSResponse.ECODE_MARSHALL_ERROR);
                }
                memoryFile.write(bytes, 0, 0, bytes.length);
                memoryFileDescriptor = memoryFile.getParcelFileDescriptor();
                // The replacement Bundle carries only the descriptor, the byte count and the flag,
                // which keeps it small enough for a single transaction.
                newArgs.putParcelable(ServiceConstants.KEY_MEMORY_FILE, memoryFileDescriptor);
                newArgs.putInt(ServiceConstants.KEY_MEMORY_FILE_SIZE, bytes.length);
                newArgs.putBoolean(BPaaSApi.KEY_LARGEDATA_FLAG, true);
                // The descriptor goes to the callback, which closes it when the first response or
                // event arrives.
                sendWithMemoryFile(newArgs, service, listener, memoryFileDescriptor);
            } catch (Throwable t) {
                // No callback will close the descriptor when the call could not be sent.
                if (memoryFileDescriptor != null) {
                    memoryFileDescriptor.close();
                }
                throw t;
            } finally {
                BpasLog.info(TAG, "largeMemoryDataCall");
                // The channel object is closed on every path; closing the descriptor is left to
                // the callback, or to the catch block above when sending failed.
                if (memoryFile != null) {
                    memoryFile.close();
                }
            }
            BpasLog.info(TAG, "largeMemoryDataCall end, args= " + newArgs);
        } catch (Throwable t) {
            // Checked failures are passed on to the caller undeclared
            throw sneakyThrow(t);
        }
    }

    private void sendWithMemoryFile(Bundle args, IInterface service, final TaskListener listener,
                                    final ParcelFileDescriptor memoryFileDescriptor) throws RemoteException {
        // Taken before the call so the response log can report the round-trip time in
        // milliseconds.
        final long startTime = SystemClock.elapsedRealtime();
        ((IBPaaSService2) service).startService(appId, serviceName, appInfo, args, new IServiceCallback.Stub() {
            @Override
            public void onResponse(BPaaSResponse result) {
                // On the direct path memoryFileDescriptor is null, so there is nothing to close.
                if (memoryFileDescriptor != null) {
                    try {
                        memoryFileDescriptor.close();
                    } catch (Exception e) {
                        BpasLog.debug(TAG, e);
                    }
                }
                BpasLog.debug(TAG, LogBuilder.newBuilder("send response, use time:").append(SystemClock.elapsedRealtime() - startTime).toString());
                if (listener != null) {
                    listener.onComplete(StartServiceRequest.this);
                }
                // The listener is told the task is done before complete delivers the parsed
                // response to the future.
                complete(parseResponse(StartServiceRequest.this, result));
            }

            @Override
            public void onEvent(String msg, String topic, Bundle extra) {
                if (memoryFileDescriptor != null) {
                    try {
                        memoryFileDescriptor.close();
                    } catch (Exception e) {
                        BpasLog.debug(TAG, e);
                    }
                }
                // Events only reach the result handler, and only when one is set; they never
                // complete the future.
                if (getCallback(StartServiceRequest.this) != null) {
                    getResultCallback(StartServiceRequest.this).onEvent(StartServiceRequest.this, msg, topic, extra);
                }
            }
        });
    }

    /**
     * getAndIncrement keeps the ids unique even when several threads send large requests at once.
     */
    private String nextServiceId() {
        return LogBuilder.newBuilder(SERVICE_PREFIX).append(ID_COUNTER.getAndIncrement()).toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
