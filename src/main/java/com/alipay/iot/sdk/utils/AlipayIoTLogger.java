package com.alipay.iot.sdk.utils;

import android.util.Log;

/**
 * Log facade of the IoT SDK. The message is a String.format pattern when arguments are given; a Throwable as the last
 * argument is logged with its stack trace.
 */
public final class AlipayIoTLogger {
    private AlipayIoTLogger() {
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            // Without arguments msg is not used as a pattern, so a literal % is kept.
            return String.valueOf(msg);
        }
        Object last = args[args.length - 1];
        String text;
        try {
            // A pattern that doesn't fit its arguments falls back to the raw message instead of
            // throwing.
            text = String.format(String.valueOf(msg), args);
        } catch (RuntimeException e) {
            text = String.valueOf(msg);
        }
        // A trailing Throwable is also a format argument; its stack trace is appended after a
        // newline.
        return last instanceof Throwable ? text + '\n' + Log.getStackTraceString((Throwable) last) : text;
    }
}
