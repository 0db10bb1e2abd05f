package com.alipay.iot.sdk.bussiness;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Business messages and RPC of the device's ISV, through the IoT service app's network service.
 */
public interface BizNetworkAPI extends IoTAPI {
    boolean publish(String topic, int qos, String message);

    String sendRpc(String method, int timeout, String postData);

    boolean subscribe(String topic, IBizNetworkSubscribeCallback callback);
}
