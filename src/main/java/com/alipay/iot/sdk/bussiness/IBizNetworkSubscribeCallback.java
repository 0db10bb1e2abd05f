/*
 * Handed to BizNetworkAPI.subscribe; it receives a command number and content for each message.
 */
package com.alipay.iot.sdk.bussiness;

public interface IBizNetworkSubscribeCallback {
    void onReceivedMessage(int cmd, String content);
}
