package com.alipay.iot.sdk.offlinepay;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Offline payment, through the IoT service app.
 */
public interface OfflinePayAPI extends IoTAPI {
}
