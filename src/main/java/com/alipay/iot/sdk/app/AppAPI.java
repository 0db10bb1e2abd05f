package com.alipay.iot.sdk.app;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The apps on the device, through the IoT service app.
 */
public interface AppAPI extends IoTAPI {
}
