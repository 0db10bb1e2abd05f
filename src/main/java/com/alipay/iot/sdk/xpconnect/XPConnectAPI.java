package com.alipay.iot.sdk.xpconnect;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The device's XP connection through the IoT service app: activation, product key, messages up and down.
 */
public interface XPConnectAPI extends IoTAPI {
    void setDeviceActivationStateCallback(IDeviceActivationStateCallback callback);

    boolean isActivated();

    String getProductKey();

    boolean publish(String method, String body, long sessionId, String header);

    boolean publish(byte[] body);

    /**
     * Overloaded by callback type. Unsubscribe with the same method and callback instance that
     * were given to subscribe.
     */
    void subscribe(String method, ISubscribeCallback callback);

    void unsubscribe(String method, ISubscribeCallback callback);

    void subscribe(String method, ISubscribeCallbackEx callback);

    void unsubscribe(String method, ISubscribeCallbackEx callback);
}
