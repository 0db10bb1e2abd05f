/*
 * Receives one boolean telling whether the device is currently activated.
 */
package com.alipay.iot.sdk.xpconnect;

public interface IDeviceActivationStateCallback {
    void onDeviceActivationState(boolean activated);
}
