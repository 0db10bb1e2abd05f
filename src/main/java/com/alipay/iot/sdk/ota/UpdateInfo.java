package com.alipay.iot.sdk.ota;

import android.text.TextUtils;

import com.alipay.iot.service.proto.OtaPb;

/**
 * An update that the IoT service app offers for a package. downloadUrl is null when the offer has none.
 */
public class UpdateInfo {
    public String packageName;
    public String downloadUrl;
    public String version;
    public String appid;
    public String extra;

    public UpdateInfo(OtaPb.UpdateInfo info) {
        packageName = info.getPackageName();
        // Protobuf gives "" for an unset string; empty becomes null, which OTAUpdateCallback reads
        // as an offer without a download URL.
        downloadUrl = TextUtils.isEmpty(info.getDownloadUrl()) ? null : info.getDownloadUrl();
        version = info.getVersion();
        appid = info.getAppid();
        extra = info.getExtra();
    }

    @Override
    public String toString() {
        return "UpdateInfo{packageName='" + packageName + "', version='" + version + "', downloadUrl='" + downloadUrl
            + "'}";
    }
}
