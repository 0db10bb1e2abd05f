/*
 * Static Android helpers: check for an active usable network, read or write a system property
 * through reflection on android.os.SystemProperties, create a directory tree, and order
 * dot-separated version strings; none of them keeps state.
 */
package com.alipay.iot.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.lang.reflect.Method;

public class SystemTools {
    private static final String TAG = SystemTools.class.getSimpleName();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives null, so this returns false.
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    /**
     * Any reflection or invocation failure is logged and the caller's def is returned.
     */
    public static String getSystemProperty(String key, String def) {
        String result = def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            result = (String) get.invoke(c, key, def);
        } catch (Exception ex) {
            android.util.Log.d(TAG, "get system property failed: " + ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the value was written.
     */
    public static void setSystemProperty(String key, String val) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.setAccessible(true);
            set.invoke(c, key, val);
        } catch (Exception ex) {
            android.util.Log.d(TAG, "set system property failed: " + ex.getMessage(), ex);
        }
    }

    public static boolean mkDir(String dirPath) {
        File dir = new File(dirPath);
        // A path that already exists returns true even if it is a plain file.
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * Compares dot-separated versions part by part: a longer part is greater,
     * parts of equal length compare as strings; then the one with more parts is greater.
     */
    public static int versionCompare(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int len = Math.min(v1.length, v2.length);
        int diff;
        for (int i = 0; i < len; i++) {
            diff = v1[i].length() - v2[i].length();
            if (diff == 0) {
                diff = v1[i].compareTo(v2[i]);
            }
            if (diff != 0) {
                return diff;
            }
        }
        // All shared parts are equal, so more parts wins: "1.2" against "1.2.0" returns 2 - 3 =
        // -1; "1.10" against "1.9" returns 1 at the second part, because "10" is longer; the sign
        // is the result, not the size.
        return v1.length - v2.length;
    }

}
