package com.alipay.iot.sdk.firmware;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The device's firmware, through the IoT service app.
 */
public interface FirmwareAPI extends IoTAPI {
}
