/*
 * Holds the seven arguments of one OTAAPI.register call in final, package-private fields that the
 * constructor sets once, so a registration can be repeated with identical values. The callback is
 * the same object the app passed.
 */
package com.alipay.iot.sdk.ota;

/**
 * A registration that OTAAPIImpl replays after the service reconnects.
 */
class RegisterInfo {
    final String packageName;
    final String appid;
    final String version;
    final String extra;
    final boolean autoUpdate;
    final String downloadDir;
    final OTAUpdateCallback callback;

    RegisterInfo(String packageName, String appid, String version, String extra, boolean autoUpdate,
                 String downloadDir, OTAUpdateCallback callback) {
        this.packageName = packageName;
        this.appid = appid;
        this.version = version;
        this.extra = extra;
        this.autoUpdate = autoUpdate;
        this.downloadDir = downloadDir;
        this.callback = callback;
    }
}
