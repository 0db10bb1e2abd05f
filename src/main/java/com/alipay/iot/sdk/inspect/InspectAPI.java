package com.alipay.iot.sdk.inspect;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Inspection of the device, through the IoT service app.
 */
public interface InspectAPI extends IoTAPI {
}
