package com.alipay.zoloz.smile2pay.general;

import com.alipay.zoloz.smile2pay.logger.Log;

import java.util.Map;

/**
 * A caller's callback for call and cancel; response() hands the result to onResponse and keeps its exceptions.
 */
public abstract class GeneralCallback {
    public static final String TAG = "GeneralCallback";

    public abstract void onResponse(GeneralResponse response);

    /**
     * Does nothing by default. Override it to receive intermediate events.
     */
    public void onEvent(Map extInfo) {
    }

    /**
     * Final, so every response is logged and any exception from onResponse is logged and swallowed
     * rather than passed back to the caller.
     */
    public final void response(GeneralResponse response) {
        Log.i(TAG, "GeneralCallback.onResponse() : " + response);
        try {
            onResponse(response);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
}
