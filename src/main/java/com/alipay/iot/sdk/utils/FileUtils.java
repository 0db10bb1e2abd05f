package com.alipay.iot.sdk.utils;

import java.io.File;

/**
 * Files of the SDK's working folders.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Makes the SDK's root folder and its config folder, where the native library looks for its configuration.
     * Failures are logged, never thrown.
     */
    public static void copyConfigFiles(String alipayRoot) {
        try {
            File config = new File(alipayRoot, "config");
            // isDirectory comes first, so an existing folder isn't logged as a failure; mkdirs
            // also makes a missing alipayRoot.
            if (!config.isDirectory() && !config.mkdirs()) {
                AlipayIoTLogger.e("FileUtils", "can't make " + config);
            }
        } catch (Throwable t) {
            AlipayIoTLogger.e("FileUtils", "copyConfigFiles", t);
        }
    }
}
