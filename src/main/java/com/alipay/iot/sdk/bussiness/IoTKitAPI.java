package com.alipay.iot.sdk.bussiness;

import com.alipay.iot.sdk.IoTAPI;

/**
 * The IoT kit's events (bind, unbind, trade) for the app that started it.
 */
public interface IoTKitAPI extends IoTAPI {
    boolean startIoTKit(IoTKitEventListener listener);

    void stopIoTKit();
}
