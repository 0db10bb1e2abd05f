package com.alipay.iot.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.alipay.iot.util.SystemTools;

import java.io.File;

/**
 * The SDK's folders, system properties and the versions of installed packages.
 */
public final class SystemUtils {
    /**
     * Detection level LOW, the ordinal of APIManager.DetectionLevel.LOW.
     */
    public static final int DETECTION_LEVEL_LOW = 0;

    private SystemUtils() {
    }

    /**
     * The SDK's root folder: alipay/iotsdk on the external storage.
     */
    public static String getAlipayRoot(Context context) {
        // Worked out on each call from the external storage root, e.g. <storage>/alipay/iotsdk.
        return new File(Environment.getExternalStorageDirectory(), "alipay/iotsdk").getAbsolutePath();
    }

    public static String getRuntimeRoot(Context context) {
        return new File(getAlipayRoot(context), "runtime").getAbsolutePath();
    }

    public static String getLoggerRoot() {
        // Same folder as getAlipayRoot plus log, but needs no Context.
        return new File(Environment.getExternalStorageDirectory(), "alipay/iotsdk/log").getAbsolutePath();
    }

    public static String getSerialNumber() {
        // Passes "" as the default for an unset property.
        return getSystemProperty("ro.serialno", "");
    }

    public static int getDetectionLevel() {
        // Always LOW, whatever the device.
        return DETECTION_LEVEL_LOW;
    }

    public static String getSystemProperty(String key, String def) {
        return SystemTools.getSystemProperty(key, def);
    }

    /**
     * The versionName of the installed package, or null when it isn't installed.
     */
    public static String getVersionFromPackage(Context context, String packageName) {
        try {
            // Flags 0 ask only for the basic fields, versionName among them.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static int compareVersionNames(String a, String b) {
        return SystemTools.versionCompare(a, b);
    }
}
