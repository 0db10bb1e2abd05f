package com.alipay.iot.sdk.xpconnect;

/**
 * Hears the raw bytes of the messages sent down for a method.
 */
public interface ISubscribeCallbackEx {
    /**
     * Only the body bytes arrive here; no method name is passed along with them.
     */
    void onMessage(byte[] body);
}
