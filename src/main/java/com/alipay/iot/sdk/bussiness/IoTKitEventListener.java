/*
 * Passed to IoTKitAPI.startIoTKit; it receives each kit event with a string map payload.
 */
package com.alipay.iot.sdk.bussiness;

import java.util.Map;

public interface IoTKitEventListener {
    void onKitEvent(IoTKitEvent event, Map<String, String> payload);
}
