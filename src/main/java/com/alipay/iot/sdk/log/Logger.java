package com.alipay.iot.sdk.log;

/**
 * Log facade of the IoT SDK's feature modules.
 */
public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
