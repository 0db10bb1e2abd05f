package com.alipay.iot.sdk.appconfig;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The configuration of the apps on the device, through the IoT service app.
 */
public interface AppConfigAPI extends IoTAPI {
}
