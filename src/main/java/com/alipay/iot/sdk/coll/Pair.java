package com.alipay.iot.sdk.coll;

/**
 * One key and value of a collected record; the native collector reads both fields.
 */
public class Pair {
    /**
     * Renaming or retyping either field breaks the native collector, which reads both.
     */
    public String key;
    public String value;
}
