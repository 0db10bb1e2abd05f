/*
 * Stand-in for the Bifrost transport library's log callback, which can't be had here.
 */
package com.alipay.android.iot.iotsdk.transport.bifrost.api;

public interface BifrostLogCatCallback {
    void verbose(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    void fatal(String tag, String message);
}
