package com.alipay.iot.sdk.coll;

/**
 * A page behaviour (SPM) record for the native collector.
 */
public class Behavior {
    public String spmId;
    public String action;
    public String param;

    @Override
    public String toString() {
        // For logging only; null fields print as "null".
        return "Behavior{spmId=" + spmId + ", action=" + action + ", param=" + param + '}';
    }
}
