package com.alipay.iot.sdk.app;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The tiny apps on the device, through the IoT service app.
 */
public interface TinyAppAPI extends IoTAPI {
}
