package com.alipay.iot.sdk.xpconnect;

/**
 * Hears the messages sent down for a method.
 */
public interface ISubscribeCallback {
    /**
     * The method name arrives with the body, so one instance can serve several subscriptions.
     */
    void onMessage(String method, String body);
}
