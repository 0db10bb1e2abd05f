/*
 * Apps register their package through register, giving an OTAUpdateCallback for offers on that
 * package, while registerOtaGlobalNotification takes an OTAGlobalUpdateCallback for offers on any
 * package. Per-package switches cover automatic update, notification, the download folder, and
 * automatic download and install. Progress comes back through the two binder listener interfaces
 * registered per package. installUpdate and checkUpdate act on demand, and firmware results are
 * reported with sendFirmwareOtaStatus.
 */
package com.alipay.iot.sdk.ota;

import com.alipay.iot.sdk.IoTAPI;
import com.alipay.iot.sdk.firmware.bean.FirmwareReportInfo;

/**
 * Over-the-air updates of this device's apps and firmware, through the IoT service app.
 */
public interface OTAAPI extends IoTAPI {
    /**
     * How an offered update is installed; the ordinal is sent to the service as OtaPb.OTAInstallType.
     */
    enum OTAInstallType {
        /**
         * AUTO is the only constant, so the ordinal sent is always 0.
         */
        AUTO
    }

    int register(String packageName, String appid, String version, String extra, boolean autoUpdate,
                 String downloadDir, OTAUpdateCallback callback);

    int unregister(String packageName, String appid);

    void setAutoUpdate(String packageName, boolean autoUpdate);

    void sendFirmwareOtaStatus(FirmwareReportInfo reportInfo);

    int checkOtaExecuteUpdate();

    void installUpdate();

    void installUpdate(String packageName, OTAInstallType installType);

    void registerOtaGlobalNotification(OTAGlobalUpdateCallback callback);

    void checkUpdate();

    void setNotifyUpdate(String packageName, boolean notifyUpdate);

    void setDownloadDir(String packageName, String path);

    int setOtaAutoDownload(String packageName, boolean download);

    int setOtaAutoInstall(String packageName, boolean install);

    boolean isOtaAutoDownload();

    boolean isOtaAutoInstall();

    void registerOtaProcessNotification(String packageName, OTAUpdateInfoHandleListener listener);

    void unregisterOtaProcessNotification(String packageName);

    int startFotaAppDownload(String packageName, String appid, String version);

    int registerOtaDownloadListener(String packageName, OTAUpdateDownloadListener listener);

    int unregisterOtaDownloadListener(String packageName);
}
