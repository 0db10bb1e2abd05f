/*
 * Reads the host app's package name and version code from PackageManager once per process and
 * keeps them. The first getInstance call builds the object from the application context; later
 * calls return that same object whatever context they pass.
 */
package com.alipay.zoloz.smile2pay.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The calling app's package name and version code.
 */
public class SdkInfo {
    private static SdkInfo sInstance;

    private final String mPackageName;
    private final int mVersionCode;

    private SdkInfo(Context context) {
        mPackageName = context.getPackageName();
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
            // The int cast keeps only the low 32 bits of the long version code. On any failure the
            // code stays 0 and the exception is logged.
            versionCode = (int) info.getLongVersionCode();
        } catch (Exception e) {
            com.alipay.zoloz.smile2pay.logger.Log.w("SdkInfo", e);
        }
        mVersionCode = versionCode;
    }

    public static synchronized SdkInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkInfo(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getAppPackageName() {
        return mPackageName;
    }

    public int getAppVersionCode() {
        return mVersionCode;
    }
}
