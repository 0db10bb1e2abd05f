package com.alipay.iot.sdk.utility;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Utilities of the device, through the IoT service app.
 */
public interface UtilityAPI extends IoTAPI {
}
