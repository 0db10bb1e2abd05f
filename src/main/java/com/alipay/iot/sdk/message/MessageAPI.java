package com.alipay.iot.sdk.message;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Messages that the IoT service app delivers to this device by key, and the report that one was consumed.
 */
public interface MessageAPI extends IoTAPI {
    /**
     * Tells the service how consuming this message ended; errCode and errMsg go with the result.
     */
    boolean reportMessageConsume(String messageId, String messageKey, boolean result, String errCode, String errMsg);

    void registerMessageNotification(String key, MessageComeCallback callback);

    void unregisterMessageNotification(String key, MessageComeCallback callback);
}
