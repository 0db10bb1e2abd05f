package com.alipay.iot.sdk.ota;

/**
 * Hears every update the IoT service app offers on the device, and returns how to install it.
 */
public interface OTAGlobalUpdateCallback {
    /**
     * The returned type's ordinal goes to the service as OtaPb.OTAInstallType.
     */
    OTAAPI.OTAInstallType onOtaUpdateChanged(UpdateInfo info);
}
