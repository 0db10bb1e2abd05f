/*
 * Registered with MessageAPI under a key; receives a delivered message's id, timestamp and
 * content.
 */
package com.alipay.iot.sdk.message;

public interface MessageComeCallback {
    void onMessageCome(String messageId, String messageKey, long timestamp, String content);
}
