package com.alipay.iot.sdk.ota;

/**
 * A registered app's answer to an update offer for its package.
 */
public interface OTAUpdateCallback {
    /**
     * The offer has a download URL: the service downloads and performs the update after this.
     */
    void handleUpdateBeforeDownload(UpdateInfo info);

    /**
     * The offer has no download URL: returns how to install it.
     */
    OTAAPI.OTAInstallType handleUpdate(UpdateInfo info);
}
