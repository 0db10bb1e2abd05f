package com.alipay.iot.sdk.apiv2;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The second version of the SDK's service API, through the IoT service app.
 */
public interface IoTSDKApiV2 extends IoTAPI {
}
