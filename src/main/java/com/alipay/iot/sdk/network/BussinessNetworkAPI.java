package com.alipay.iot.sdk.network;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Business messages and RPC through the IoT service app's network service.
 */
public interface BussinessNetworkAPI extends IoTAPI {
    /**
     * The callback hears what is published to this topic afterwards.
     */
    boolean subscribe(String topic, IBussinessNetworkSubscribeCallback callback);

    boolean publish(String topic, int cmd, String content);

    String sendRpc(String topic, int cmd, String content);
}
