/*
 * Given to BussinessNetworkAPI.subscribe for a topic; receives a message's cmd number and content
 * text.
 */
package com.alipay.iot.sdk.network;

public interface IBussinessNetworkSubscribeCallback {
    void onReceivedMessage(int cmd, String content);
}
