package com.alipay.zoloz.smile2pay.booth;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.alipay.zoloz.smile2pay.logger.Log;

/**
 * A caller's callback for the booth: it is handed the BoothView that boothCreate adds, and takes it off its parent
 * again when the booth is destroyed.
 */
public abstract class BoothCallback {
    public static final String TAG = "BoothCallback";

    public BoothView mBoothView;

    public abstract void onError(int code, String msg);

    /**
     * Logs, then calls the hook; an exception thrown by onError is logged and swallowed, so it
     * never reaches the calling thread.
     */
    public final void error(int code, String msg) {
        Log.e(TAG, "BoothCallback.onError(" + code + ") : " + msg);
        try {
            onError(code, msg);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    /**
     * Called on the main thread once the view is made.
     */
    public void setBoothView(BoothView boothView) {
        mBoothView = boothView;
    }

    /**
     * Called on the worker thread; the view is removed on the main thread.
     */
    public void release() {
        // The field is read and cleared before posting, so a second release finds null and
        // returns; the removal itself must run on the main thread.
        final BoothView boothView = mBoothView;
        mBoothView = null;
        if (boothView == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (boothView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) boothView.getParent()).removeView(boothView);
                }
            }
        });
    }
}
