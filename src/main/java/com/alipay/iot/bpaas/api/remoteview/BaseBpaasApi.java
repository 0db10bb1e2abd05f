/*
 * Shared base for BpaasApi implementations. It holds the application context, logs each response,
 * event and init outcome, and moves every callback onto the main thread through ThreadUtils. Work
 * meant for the background goes through runOnScheduler, which posts to a HandlerThread that
 * getHandler creates lazily and names after isRemote. Messages sent to that handler reach
 * processMessage, which subclasses can override, and onSchedulerStarted runs before each scheduled
 * runnable.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.Map;

public abstract class BaseBpaasApi implements BpaasApi {
    public final String tag;
    public final Context appContext;
    public Handler handler;
    public HandlerThread handlerThread;

    public BaseBpaasApi(Context context, String tag) {
        this.tag = tag;
        BpasLog.info(tag, "create " + context);
        if (context == null) {
            throw new IllegalStateException("invalid context, not null!");
        }
        // The application context is preferred so that the api does not keep a shorter-lived
        // context. It falls back to the given context when getApplicationContext returns null.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void handleFailure(final CallType callType, final String puid, final int code, final String subCode, final Map<String, String> data, final BPaaSCallback callback) {
        BpasLog.error(tag, callType + " handle response fail, code=" + code + ", subCode=" + subCode + ", callback=" + callback);
        // The failure is logged before this check, so it is recorded even when there is no
        // callback.
        if (callback == null) {
            return;
        }
        // The response carries only code and subCode.
        final BPaaSResponse response = new BPaaSResponse(code, subCode, null, null);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    public void handleResponse(final CallType callType, final String puid, final BPaaSResponse response, final Map<String, String> data, final BPaaSCallback callback) {
        if (response != null) {
            BpasLog.info(tag, callType + " handle response, code=" + response.getCode() + ", subCode=" + response.getSubCode() + ", subMsg=" + response.getSubMsg() + ", callback=" + callback);
        } else {
            BpasLog.warn(tag, callType + " handle response null, callback=" + callback);
        }
        if (callback == null) {
            return;
        }
        // The callback receives response as it came, including null.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    public void handleEvent(final CallType callType, final String type, final String action, final Bundle params, final BPaaSCallback callback) {
        BpasLog.info(tag, callType + " handle event, eventId=" + type + ", callback=" + callback);
        if (callback == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(type, action, params);
            }
        });
    }

    /**
     * onSchedulerStarted runs on the scheduler thread before every runnable, not just once.
     */
    public void runOnScheduler(final Runnable runnable) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onSchedulerStarted();
                runnable.run();
            }
        });
    }

    public void handleInitSuccess(String puid, final BPaaSInitCallback callback) {
        BpasLog.info(tag, "handle success callback=" + callback);
        if (callback == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void handleInitFailure(String puid, final String subCode, final BPaaSInitCallback callback) {
        BpasLog.error(tag, "handle fail, subCode=" + subCode + ", callback=" + callback);
        if (callback == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(subCode);
            }
        });
    }


    public abstract boolean isRemote();

    /**
     * Returning false makes the Handler fall through to its own handleMessage, which does nothing
     * for a plain Handler.
     */
    public boolean processMessage(Message message) {
        BpasLog.info(tag, "handleMessage, msg = " + message);
        return false;
    }

    public void onSchedulerStarted() {
    }

    public enum CallType {
        IoTSdk, ABCPInit, ABCPStart, ABCPStop, ABCPInvoke, ABCPCall,
    }

    /**
     * The first call starts the thread, and later calls return the same handler. isRemote is read
     * only at creation, so the thread name is fixed then; for example, a remote subclass gets
     * "bpaas_remote_scheduler".
     */
    public Handler getHandler() {
        if (handler != null) {
            return handler;
        }
        synchronized (this) {
            if (handler == null) {
                handlerThread = new HandlerThread("bpaas_" + (isRemote() ? "remote": "local") + "_scheduler");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        return BaseBpaasApi.this.processMessage(message);
                    }
                });
            }
        }
        return handler;
    }
}
