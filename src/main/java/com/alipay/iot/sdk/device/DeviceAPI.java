package com.alipay.iot.sdk.device;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The device as the IoT service app knows it. Each getter gives null (-1 for the status) while the service isn't
 * bound.
 */
public interface DeviceAPI extends IoTAPI {
    String getDeviceId();

    /**
     * 1 is online.
     */
    int getDeviceStatus();

    String getIoTSDKVersion();

    String getDeviceSn();

    String getProductKey();
}
