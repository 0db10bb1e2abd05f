package com.alipay.zoloz.smile2pay.verify;

import com.alipay.zoloz.smile2pay.logger.Log;

/**
 * A caller's callback for verify; response() hands the result to onResponse and keeps its exceptions from the caller.
 */
public abstract class VerifyCallback {
    public static final String TAG = "VerifyCallback";

    public abstract void onResponse(Smile2PayResponse response);

    /**
     * A pending call that another call's held-back failure ends.
     */
    public void onError(String zimId, Smile2PayResponse response) {
    }

    public final void response(Smile2PayResponse response) {
        Log.i(TAG, "VerifyCallback.onResponse() : " + response);
        try {
            onResponse(response);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
}
