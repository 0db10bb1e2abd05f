package com.alipay.util;

import com.alipay.zoloz.smile2pay.logger.Log;

/**
 * StringBuilder helpers for log texts.
 */
public class StringHelper {

    /**
     * Protected: no instances from other packages, but subclasses are allowed.
     */
    protected StringHelper() {
    }

    /**
     * Appends each text in order; a null text is appended as "null".
     */
    public static StringBuilder build(String... texts) {
        StringBuilder builder = new StringBuilder();
        if (texts != null) {
            for (String text : texts) {
                builder.append(text);
            }
        }
        return builder;
    }

    /**
     * Appends in order and returns the same builder. For example, value "id", separator '=' and
     * text "x" give "id=x". A null value appends "null".
     */
    public static StringBuilder appendAll(StringBuilder builder, Object value, char separator, String text) {
        return builder.append(value).append(separator).append(text);
    }

    /**
     * Logs the builder followed by the milliseconds since start and the suffix, e.g. "doCall() end, cost 12 ms.".
     */
    public static void logCost(long start, StringBuilder builder, String suffix, String tag) {
        // Appends to the caller's builder, so reusing it repeats the text. Example: start 1000,
        // now 1012 appends "12".
        Log.i(tag, builder.append(System.currentTimeMillis() - start).append(suffix).toString());
    }
}
