/*
 * Receives onEvent calls over binder and fans each event out to the listeners in mCallbacks, which
 * register and unregister maintain. The copy-on-write list lets listeners be added or removed
 * while a dispatch is running, and the loop keeps iterating over the snapshot it started with.
 */
package com.alipay.zoloz.smile2pay.event;

import com.alipay.zoloz.smile2pay.logger.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binder that the service pushes smile events to; each event goes to every registered listener.
 */
public class SmileEventCallbackStub extends ISmileEventCallback.Stub {
    public static final String TAG = "SmileEventCallback";

    public final CopyOnWriteArrayList<SmileEventCallback> mCallbacks = new CopyOnWriteArrayList<SmileEventCallback>();

    public boolean register(SmileEventCallback callback) {
        // Refuses null and already-registered callbacks (compared with equals), returning false
        // for them.
        return callback != null && mCallbacks.addIfAbsent(callback);
    }

    public boolean unregister(SmileEventCallback callback) {
        return mCallbacks.remove(callback);
    }

    public boolean isEmpty() {
        return mCallbacks.isEmpty();
    }

    @Override
    public void onEvent(SmileEvent event) {
        for (SmileEventCallback callback : mCallbacks) {
            try {
                callback.onEvent(event);
            } catch (Throwable t) {
                // A listener that throws is only logged, so the remaining listeners still get the
                // event.
                Log.w(TAG, t);
            }
        }
    }
}
