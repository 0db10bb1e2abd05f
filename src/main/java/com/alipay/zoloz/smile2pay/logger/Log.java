/*
 * Routes the face-pay client's logging to a Logger installed with setLogger or, when none is set,
 * to android.util.Log. Every overload ends in log with an android.util.Log priority. The overloads
 * without a tag use TAG, and the Throwable-only forms pass an empty message.
 */
package com.alipay.zoloz.smile2pay.logger;

/**
 * Log facade of the face-pay client: forwards to the Logger that setLogger installed, else to android.util.Log.
 */
public final class Log {
    public static final String TAG = "Zoloz";

    /**
     * The field is volatile so that a logger set on one thread is seen by log calls made on other
     * threads.
     */
    private static volatile Logger sLogger;

    private Log() {
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void v(String tag, String msg) {
        log(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, null);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        log(android.util.Log.WARN, tag, "", tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(android.util.Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Throwable tr) {
        log(android.util.Log.ERROR, tag, "", tr);
    }

    public static void e(Throwable tr) {
        e(TAG, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(android.util.Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // The field is read once into a local, so a concurrent setLogger(null) between the check
        // and the call cannot make the call go through null.
        Logger logger = sLogger;
        if (logger != null) {
            logger.log(priority, tag, msg, tr);
            // An installed logger replaces the android.util.Log output rather than adding to it.
            return;
        }
        // With a throwable, the stack trace follows the message after a newline, so the
        // Throwable-only overloads print a line that starts with that newline. Without one,
        // String.valueOf turns a null message into the text "null".
        android.util.Log.println(priority, tag, tr == null ? String.valueOf(msg)
            : msg + '\n' + android.util.Log.getStackTraceString(tr));
    }
}
