package com.alipay.iot.sdk.appdistribution;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Distribution of apps to the device, through the IoT service app.
 */
public interface AppDistributionAPI extends IoTAPI {
}
