/*
 * Keeps the bPaaS SDK version, read from an installed app's manifest metadata, in one shared
 * static field, and tells callers whether it reaches 3.0.1, 3.0.3 or 3.0.4. loadSdkVersion has to
 * run before the checks can return true. While the field is null, whether never loaded or cleared
 * by a failed lookup, every check returns false.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BPaaSVersion {
    public static final String SDK_VERSION_KEY = "bpaas_sdk_version";
    public static final String VERSION_3_0_1 = "3.0.1";
    public static final String VERSION_3_0_3 = "3.0.3";

    public static final String VERSION_3_0_4 = "3.0.4";

    /**
     * Shared by all callers. Null means unknown, and each isAtLeast check treats unknown as too
     * old.
     */
    public static String sdkVersion;

    /**
     * 加载sdk version
     * @param context
     * @param appId
     */
    public static void loadSdkVersion(Context context, String appId) {
        try {
            // GET_META_DATA is required, or metaData comes back unfilled.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(appId,
                    PackageManager.GET_META_DATA);
            // With no metadata the field keeps whatever value it held before this call.
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // A missing key yields null, which later reads as "not at least" for every
                // version.
                BPaaSVersion.sdkVersion = applicationInfo.metaData.getString(SDK_VERSION_KEY, null);
                BpasLog.info("BPaaSIpcChannel", "BPAAS_SDK_VERSION " + sdkVersion);
            }
        } catch (Throwable t) {
            // Any throwable, such as an appId that is not installed, clears the version.
            BpasLog.error("BPaaSIpcChannel", "get meta info fail", t);
            BPaaSVersion.sdkVersion = null;
        }
    }

    public static boolean isAtLeast303(){
        BpasLog.info(LogBuilder.newBuilder("sBPaaSSdkVersion = ").append(BPaaSVersion.sdkVersion).toString());
        if (BPaaSVersion.sdkVersion == null){
            return false;
        }
        // A non-negative compareVersions result counts as reaching 3.0.3.
        if(ObjectDescriber.compareVersions(BPaaSVersion.sdkVersion, VERSION_3_0_3) >= 0){
            return true;
        }
        return false;
    }

    public static boolean isAtLeast301(){
        if (BPaaSVersion.sdkVersion == null){
            return false;
        }
        if(ObjectDescriber.compareVersions(BPaaSVersion.sdkVersion, VERSION_3_0_1) >= 0){
            return true;
        }
        return false;
    }

    public static boolean isAtLeast304(){
        BpasLog.info(LogBuilder.newBuilder("sBPaaSSdkVersion = ").append(BPaaSVersion.sdkVersion).toString());
        if (BPaaSVersion.sdkVersion == null){
            return false;
        }
        if(ObjectDescriber.compareVersions(BPaaSVersion.sdkVersion, VERSION_3_0_4) >= 0){
            return true;
        }
        return false;
    }
}
