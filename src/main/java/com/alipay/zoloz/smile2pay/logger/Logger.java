package com.alipay.zoloz.smile2pay.logger;

/**
 * A caller's logger for the face-pay client, set with ZolozImpl.setLogger.
 */
public interface Logger {
    /**
     * @param priority an android.util.Log priority, e.g. Log.INFO
     * @param tr       may be null
     */
    void log(int priority, String tag, String msg, Throwable tr);
}
