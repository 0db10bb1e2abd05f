package com.alipay.iot.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The accessibility service that installs apps on the device: whether the user enabled it, and the settings page
 * where they can.
 */
public final class AccessUtils {
    private AccessUtils() {
    }

    public static boolean isAccessibilityEnabled(Context context, String serviceName) {
        String services = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null when no service is enabled; the check matches serviceName anywhere
        // in the colon-separated list.
        return services != null && services.contains(serviceName);
    }

    public static void configAccessibility(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Needed when the context isn't an Activity; without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
