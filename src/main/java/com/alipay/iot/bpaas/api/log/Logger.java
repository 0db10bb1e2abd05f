package com.alipay.iot.bpaas.api.log;

/**
 * A caller's logger for the BPaaS client, set with BPaaSApi.setLogger. Each method returns what android.util.Log would.
 */
public interface Logger {
    int debug(String tag, String msg);

    int info(String tag, String msg);

    /**
     * In android.util.Log, verbose is the lowest level, below debug.
     */
    int verbose(String tag, String msg);

    int warn(String tag, String msg);

    int error(String tag, String msg);
}
