/*
 * Stand-in for the Bifrost transport library's app-identity callback, which can't be had here.
 */
package com.alipay.android.iot.iotsdk.transport.bifrost.api;

public interface BifrostAppInfoCallback {
    String getAppId();

    String getAppKey();

    String getDeviceId();

    String getClientVersion();
}
