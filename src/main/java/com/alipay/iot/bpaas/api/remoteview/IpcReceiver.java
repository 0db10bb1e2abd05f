/*
 * Receives Bundles pushed over binder through IReceiver. It reads the topic, data and extra from
 * each subscription push and hands them to SubscribeManager.onPush on the main thread.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.iot.bpaas.api.IReceiver;

public class IpcReceiver extends IReceiver.Stub {
    public static final String TAG = "IpcReceiver";
    /**
     * The handler is bound to the main looper, so onPush runs on the main thread whichever binder
     * thread delivered the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private void dispatch(Bundle bundle) {
        // The values are read before posting, so the Runnable holds only them and not the incoming
        // bundle.
        final String topic = bundle.getString(ServiceConstants.KEY_TOPIC);
        final String data = bundle.getString(ServiceConstants.KEY_DATA);
        final Bundle extra = bundle.getBundle(ServiceConstants.KEY_EXTRA);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SubscribeManager.getInstance().onPush(topic, data, extra);
            }
        });
    }

    @Override
    public void onReceive(Bundle bundle) {
        BpasLog.info(TAG, "onReceive " + bundle);
        try {
            // A missing __type__ reads as TYPE_UNKNOWN, and only TYPE_SUBSCRIBE messages are dispatched;
            // all others are ignored.
            if (bundle != null && MessageType.fromValue(bundle.getInt(ServiceConstants.KEY_TYPE, MessageType.TYPE_UNKNOWN.getValue())) == MessageType.TYPE_SUBSCRIBE) {
                dispatch(bundle);
            }
        } catch (Throwable e) {
            // Errors are logged and swallowed, so nothing is thrown back to the caller of
            // onReceive.
            BpasLog.debug(TAG, "onReceive error", e);
        }
    }
}
