package com.alipay.iot.sdk.payment;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Payment, through the IoT service app.
 */
public interface PaymentAPI extends IoTAPI {
}
