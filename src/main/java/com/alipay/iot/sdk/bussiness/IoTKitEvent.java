/*
 * The kinds of kit event delivered to an IoTKitEventListener.
 */
package com.alipay.iot.sdk.bussiness;

public enum IoTKitEvent {
    IOT_KIT_EVENT_BIND, IOT_KIT_EVENT_UNBIND, IOT_KIT_EVENT_TRACE
}
