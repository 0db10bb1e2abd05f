/*
 * Checks the device environment around the SDK: whether the service package is installed, and,
 * under strict detection, whether the service and master packages are system apps with the
 * expected privilege, whether package signing digests match one of two stored SHA1 hex values, and
 * whether a device profile can be found. startDetection runs a chain of checks chosen by level and
 * stops at the first nonzero code. It stores the level and the result in static fields, and
 * callers then pass that code to ifNeedBlockInit and ifNeedAuthorityConfirm. Strict detection
 * stays off until ifInstallIotMaster finds a master package whose version passes the compare
 * against "2.3.3". Until then the path, signature and strict profile checks all return success.
 */
package com.alipay.iot.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.util.SystemTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Detection level and status are static, while the strict flag and master version are held by the
 * singleton instance.
 */
public class DetectionIotSystem {
    private static final String TAG = DetectionIotSystem.class.getSimpleName();

    private String masterSourceDir = null;
    /**
     * Set from the master package's versionName by ifInstallIotMaster, and null until that method
     * finds the package.
     */
    private String masterVersion = null;
    /**
     * Uppercase hex SHA1 of a signing certificate, in the same form getPackageSignature returns;
     * the value below is the second accepted digest.
     */
    private static final String VALIDATE_VALUE = "B2B77545645884A20857F5F3195CA773BE7BAD31";
    private static final String QINGTING_VALIDATE_VALUE = "66E144D2EE07E1599039A17347529C19CC181372";
    /**
     * Only ifInstallIotMaster sets this to true, and nothing in this class sets it back to false.
     */
    private boolean isStrictDetection = false;
    public static final int DETECTION_WARNING_RETRY_COUNT = 3;

    /**
     * Level of the last startDetection call; ifNeedBlockInit branches on it, so calling it before
     * any detection uses LOW.
     */
    private static APIManager.DetectionLevel sDetectionLevel = APIManager.DetectionLevel.LOW;
    /**
     * Starts as -102 until startDetection or setSDKEnvCheckStatus replaces it; ifNeedBlockInit
     * treats -102 as blocking under every level.
     */
    private static int sDetectionStatus = -102;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first call to getInstance.
     */
    private static class SingletonInstance {
        private static final DetectionIotSystem INSTANCE = new DetectionIotSystem();
    }

    public static synchronized DetectionIotSystem getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Each level adds checks to the one below it: LOW checks that the service is installed, MIDDLE
     * also checks the master path, and HIGH also checks the service path before the master path.
     * Example: MIDDLE with the service missing returns the service-not-installed code and never
     * reaches the master path check.
     */
    public int startDetection(Context context, APIManager.DetectionLevel level) {
        int status = 0;
        sDetectionLevel = level;

        switch (level) {
            case LOW:
                status = lowDetection(context);
                break;
            case HIGH:
                status = highDetection(context);
                break;
            case MIDDLE:
                status = middleDetection(context);
                break;
            // Any other level leaves status at 0, which is then recorded as a pass.
            default:
                break;
        }

        // Saved so getSDKEnvCheckStatus can report it later without rerunning the checks.
        sDetectionStatus = status;

        return status;
    }

    public int getSDKEnvCheckStatus() {
        return sDetectionStatus;
    }

    public void setSDKEnvCheckStatus(int status) {
        sDetectionStatus = status;
    }

    private int lowDetection(Context context) {
        return ifInstallIotService(context);
    }

    private int middleDetection(Context context) {
        int status = lowDetection(context);
        if (status != 0) {
            return status;
        }
        return ifMasterPathRight(context);
    }

    private int highDetection(Context context) {
        int status = lowDetection(context);
        if (status != 0) {
            return status;
        }

        // The service path comes before the master path, so a device where both are wrong reports
        // the service path error.
        status = ifServicePathRight(context);
        if (status != 0) {
            return status;
        }

        return ifMasterPathRight(context);
    }

    /**
     * Judges a code against the level stored by the last startDetection, not the level that
     * produced the code. LOW blocks only on -102 or a missing service. HIGH blocks on any nonzero
     * code. MIDDLE returns false for the two install-path errors and true for -102, a missing
     * service or master, and the signature and profile-info errors. Any other code falls through
     * to false.
     */
    public boolean ifNeedBlockInit(int status) {

        if (status != 0) {
            switch (sDetectionLevel) {
                case LOW:
                    if (status == -102 ||
                            status == ErrorCode.DetectionErrorCode.LOCAL_SERVICE_NOT_INSTALL_ERROR.value()) {
                        return true;
                    }
                    break;
                case HIGH:
                    // Status is already known to be nonzero here, so HIGH always returns true and
                    // never reaches the MIDDLE case.
                    if (status != 0) {
                        return true;
                    }
                case MIDDLE:
                    if (status == ErrorCode.DetectionErrorCode.LOCAL_MASTER_INSTALL_PATH_ERROR.value() ||
                            status == ErrorCode.DetectionErrorCode.LOCAL_SERVICE_INSTALL_PATH_ERROR.value()) {
                        return false;
                    } else if (status == -102 ||
                            status == ErrorCode.DetectionErrorCode.LOCAL_SERVICE_NOT_INSTALL_ERROR.value() ||
                            status == ErrorCode.DetectionErrorCode.LOCAL_MASTER_NOT_INSTALL_ERROR.value() ||
                            status == ErrorCode.DetectionErrorCode.LOCAL_SERVICE_SIGN_ERROR.value() ||
                            status == ErrorCode.DetectionErrorCode.LOCAL_PROFILE_SIGN_ERROR.value() ||
                            status == ErrorCode.DetectionErrorCode.LOCAL_PROFILE_INFO_ERROR.value()) {
                        return true;
                    }
            }
        }

        return false;
    }


    /**
     * Only the master install-path error asks for confirmation; zero and every other code give
     * false.
     */
    public boolean ifNeedAuthorityConfirm(int status) {
        if (status != 0) {
            if (status == ErrorCode.DetectionErrorCode.LOCAL_MASTER_INSTALL_PATH_ERROR.value()) {
                return true;
            }
        }

        return false;
    }

    public boolean runSDKInit(int status) {
        if (status == 0) {
            return true;
        }
        switch (sDetectionLevel) {
            case LOW:
                if (status == ErrorCode.DetectionErrorCode.LOCAL_MASTER_INSTALL_PATH_ERROR.value()) {
                    return true;
                }
                return true;
        }
        return true;
    }

    public String getMasterSourceDir() {
        return masterSourceDir;
    }

    /**
     * A service package at version 3.0.0 or later passes at once. Otherwise the profile must come
     * from the system property, decoded as URL-safe unpadded Base64, or else from profile.dat on
     * external storage, checked by profileDataValid. Strict mode first accepts the IoTProfile
     * cache if all three fields are non-null.
     */
    public boolean ifProfileInfoCorrect(Context context) {

        int checkVersionStatus = sdkServiceVersionCheck(context);

        if (checkVersionStatus == 0) {
            return true;
        }

        if (isStrictDetection) {
            String spId = IoTProfile.getInstance().getSPId();
            String dt = IoTProfile.getInstance().getDT();
            String itermId = IoTProfile.getInstance().getItermId();

            // These fields stay null unless IoTProfile.initIoTProfile ran and its provider
            // returned rows.
            if (spId != null && dt != null && itermId != null) {
                return true;
            }

            boolean isProfileValid = true;
            AlipayIoTLogger.e(TAG, "access content provider get profile failed");
            String profileInfo = SystemUtils.getSystemProperty("ro.product.alipay.profile", null);
            if (profileInfo != null && !profileInfo.isEmpty()) {
                // Only a null result counts as a failure; the decoded bytes are not inspected.
                byte[] bytes = Base64.decode(profileInfo, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                if (bytes == null) {
                    AlipayIoTLogger.e(TAG, "Base64 decode failed!");
                    isProfileValid = false;
                }
            } else {
                AlipayIoTLogger.e(TAG, "get System Property profile failed");
                isProfileValid = false;
            }

            if (!isProfileValid) {
                // Fallback file on external storage; if the file does not exist the result is
                // false.
                String profilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/alipay/iotsdk/runtime/profile.dat";
                File profileFile = new File(profilePath);
                return (null != profileFile && profileFile.exists()) ? profileDataValid(profileFile) : false;
            }

            return isProfileValid;
        } else {
            // Same property and file checks as the strict branch, without the IoTProfile shortcut.
            boolean isProfileValid = true;
            String profileInfo = SystemUtils.getSystemProperty("ro.product.alipay.profile", null);
            if (profileInfo != null && !profileInfo.isEmpty()) {
                byte[] bytes = Base64.decode(profileInfo, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                if (bytes == null) {
                    AlipayIoTLogger.e(TAG, "Base64 decode failed!");
                    isProfileValid = false;
                }
            } else {
                AlipayIoTLogger.e(TAG, "get System Property profile failed");
                isProfileValid = false;
            }

            if (!isProfileValid) {
                String profilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/alipay/iotsdk/runtime/profile.dat";
                File profileFile = new File(profilePath);
                return (null != profileFile && profileFile.exists()) ? profileDataValid(profileFile) : false;
            }

            return isProfileValid;
        }


    }

    /**
     * TextUtils.isEmpty also covers a null version, so an absent package gives -1. Example:
     * "3.2.0" compares at or above "3.0.0" and gives 0, while "2.9" gives -1.
     */
    private int sdkServiceVersionCheck(Context context) {
        String version = SystemUtils.getVersionFromPackage(context, "com.alipay.iot.service");
        if (TextUtils.isEmpty(version)) {
            return -1;
        }

        if (SystemTools.versionCompare(version, "3.0.0") >= 0) {
            Log.e(TAG, "version check is pass");
            return 0;
        }
        return -1;
    }

    /**
     * True when the service version compares at or above 4.0.0; ifInstallIotMaster then skips the
     * master lookup entirely.
     */
    private boolean maybeSimpleTypeSDK(Context context) {
        String version = SystemUtils.getVersionFromPackage(context, "com.alipay.iot.service");
        return SystemTools.versionCompare(version, "4.0.0") >= 0;
    }

    /**
     * Accepts the file only if DT, SUPPLIERID, and either ITEMID or BIZID each appear as KEY=VALUE
     * lines with non-empty values. Example: the lines "DT = a1", "SUPPLIERID=7" and "BIZID=x" give
     * true; dropping the SUPPLIERID line gives false. A later line with the same key overrides an
     * earlier one.
     */
    public boolean profileDataValid(File profileFile) {
        boolean configValid = true;

        try {
            byte[] profileBuffer = new byte[Long.valueOf(profileFile.length()).intValue()];
            FileInputStream inputStream = new FileInputStream(profileFile);
            inputStream.read(profileBuffer);
            inputStream.close();

            final String profileData = new String(profileBuffer);
            String dtKey = "";
            String dtValue = "";

            String spIdKey = "";
            String spIdValue = "";

            String iTermIdKey = "";
            String iTermIdValue = "";

            // CR and LF are both delimiters, so CRLF endings and blank lines produce no empty
            // tokens.
            StringTokenizer lineTokenizer = new StringTokenizer(profileData, "\r\n");
            while (lineTokenizer.hasMoreTokens()) {
                String dtLine = lineTokenizer.nextToken();
                // Consecutive '=' are merged and only the next token is kept, so "DT=a=b" yields
                // value "a".
                StringTokenizer dtTokenizer = new StringTokenizer(dtLine, "=");
                String key = dtTokenizer.nextToken();
                // All whitespace is removed, including inside the text, so "SUPPLIER ID" matches
                // SUPPLIERID.
                key = key.replaceAll("\\s*", "");
                // A line with nothing after its key, such as "DT=" or "DT", is skipped.
                if (!dtTokenizer.hasMoreTokens()) {
                    continue;
                }

                String value = dtTokenizer.nextToken();
                value = value.replaceAll("\\s*", "");

                if ("DT".equals(key)) {
                    dtKey = key;
                    dtValue = value;
                } else if ("SUPPLIERID".equals(key)) {
                    spIdKey = key;
                    spIdValue = value;
                } else if ("ITEMID".equals(key) || "BIZID".equals(key)) {
                    iTermIdKey = key;
                    iTermIdValue = value;
                }
            }

            if (dtKey.isEmpty() || spIdKey.isEmpty() || iTermIdKey.isEmpty() || dtValue.isEmpty() || spIdValue.isEmpty() || iTermIdValue.isEmpty()) {
                configValid = false;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            configValid = false;
        } catch (IOException e) {
            e.printStackTrace();
            configValid = false;
        }

        return configValid;
    }

    /**
     * A non-empty build-version property passes at once. Otherwise only strict mode compares the
     * service's signature digest with the two stored values, and a null signature fails.
     */
    private int ifServiceSignRight(Context context) {
        String version = SystemUtils.getSystemProperty("ro.alipayiot.build.version", "");
        if (!version.isEmpty())
            return 0;

        if (isStrictDetection) {
            String sign = getPackageSignature(context, "com.alipay.iot.service");
            if (sign != null && (VALIDATE_VALUE.equals(sign) || QINGTING_VALIDATE_VALUE.equals(sign))) {
                return 0;
            } else {
                return ErrorCode.DetectionErrorCode.LOCAL_SERVICE_SIGN_ERROR.value();
            }
        }
        return 0;
    }

    /**
     * Same gating on the build-version property and strict mode as ifServiceSignRight, applied to
     * the profile package; a digest that matches neither stored value returns the profile-sign
     * error.
     */
    private int ifProfileSignRight(Context context) {
        String version = SystemUtils.getSystemProperty("ro.alipayiot.build.version", "");
        if (!version.isEmpty())
            return 0;

        if (isStrictDetection) {
            String sign = getPackageSignature(context, "com.alipay.iot.profile");
            // no signature found is not treated as an error
            if (sign == null) {
                return 0;
            }
            if (!VALIDATE_VALUE.equals(sign) && !QINGTING_VALIDATE_VALUE.equals(sign)) {
                return ErrorCode.DetectionErrorCode.LOCAL_PROFILE_SIGN_ERROR.value();
            }
        }
        return 0;
    }

    /**
     * In strict mode the service must be a system app that is not privileged; if the package is
     * absent, the path error is returned as well. Non-strict mode always returns 0.
     */
    private int ifServicePathRight(Context context) {
        PackageManager pm = context.getPackageManager();

        if (isStrictDetection) {
            int status = ErrorCode.DetectionErrorCode.LOCAL_SERVICE_INSTALL_PATH_ERROR.value();

            List<ApplicationInfo> list = pm.getInstalledApplications(0);
            for (ApplicationInfo info : list) {
                if ("com.alipay.iot.service".equals(info.packageName)) {
                    // If the reflective call fails, isPrivilegedApp returns false for this package
                    // name, so a system-flagged service passes.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !isPrivilegedApp(info)) {
                        return 0;
                    } else {
                        return ErrorCode.DetectionErrorCode.LOCAL_SERVICE_INSTALL_PATH_ERROR.value();
                    }
                }
            }

            return status;
        }

        return 0;
    }

    /**
     * In strict mode the master must be both a system app and privileged; an absent master also
     * gives the path error. If the reflective call fails, the package-name fallback is true for
     * the master package.
     */
    private int ifMasterPathRight(Context context) {

        PackageManager pm = context.getPackageManager();

        if (isStrictDetection) {
            int status = ErrorCode.DetectionErrorCode.LOCAL_MASTER_INSTALL_PATH_ERROR.value();

            List<ApplicationInfo> list = pm.getInstalledApplications(0);
            for (ApplicationInfo info : list) {
                if ("com.alipay.iot.master".equals(info.packageName)) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || !isPrivilegedApp(info)) {
                        return ErrorCode.DetectionErrorCode.LOCAL_MASTER_INSTALL_PATH_ERROR.value();
                    } else {
                        return 0;
                    }
                }
            }

            return status;
        }

        return 0;
    }

    public boolean ifSignCorrect() {
        return false;
    }

    /**
     * The scan does not stop at the first match. When the master is found, it sets status to 0 and
     * records versionName, which may turn on strict mode. Any exception from the package manager
     * is printed and leaves the not-installed code in place.
     */
    public int ifInstallIotMaster(Context context) {
        if (maybeSimpleTypeSDK(context)) {
            return 0;
        }
        int status = ErrorCode.DetectionErrorCode.LOCAL_MASTER_NOT_INSTALL_ERROR.value();

        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageList = pm.getInstalledPackages(0);
            if (packageList != null) {
                for (int i = 0; i < packageList.size(); i++) {
                    String packageName = packageList.get(i).packageName;
                    if ("com.alipay.iot.master".equals(packageName)) {
                        status = 0;
                        masterVersion = packageList.get(i).versionName;
                        // 判断是否需要走严格检测的逻辑
                        if (SystemUtils.compareVersionNames("2.3.3", masterVersion) < 1) {
                            isStrictDetection = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Scans every installed package and returns 0 if the service appears; otherwise, or if the
     * lookup throws, it returns the not-installed code.
     */
    public int ifInstallIotService(Context context) {
        int status = ErrorCode.DetectionErrorCode.LOCAL_SERVICE_NOT_INSTALL_ERROR.value();

        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageList = pm.getInstalledPackages(0);
            if (packageList != null) {
                for (int i = 0; i < packageList.size(); i++) {
                    String packageName = packageList.get(i).packageName;
                    if ("com.alipay.iot.service".equals(packageName)) {
                        status = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * 返回应用的签名的 SHA1，用于检测应用是否被重新打包
     *
     * @param packageName
     * @return can not detection, return null
     */
    private static String getPackageSignature(Context context, String packageName) {
        try {
            Signature[] signs;
            StringBuilder builder = new StringBuilder();
            // 获取包管理者
            PackageManager pm = context.getPackageManager();
            // 获取包的签名信息，需要传递GET_SIGNATURES
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // MessageDigest resets after each digest call, so one instance serves every signature.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // 获取签名数组
            signs = packageInfo.signatures;
            // With several certificates the hex digests are concatenated, so the result can equal
            // a stored 40-character value only when exactly one certificate is present.
            for (Signature sig : signs) {
                // 获取应用的sha1值
                byte[] digest = md.digest(sig.toByteArray());
                builder.append(bytesToHex(digest));
            }
            return builder.toString();
        }
        // 如果没有找到包名，返回null
        catch (Exception e) {
            // Any other failure, such as a missing digest algorithm, also gives null.
            return null;
        }
    }

    /**
     * Writes two uppercase hex characters per byte, high nibble first; masking with 0xFF maps byte
     * -1 to 255, which becomes "FF".
     */
    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Calls the hidden isPrivilegedApp method by reflection on the runtime class of the
     * ApplicationInfo.
     */
    private boolean isPrivilegedApp(ApplicationInfo applicationInfo) {
        try {
            Class aClass = Class.forName(applicationInfo.getClass().getName());
            Method privilegedAppMethod = aClass.getDeclaredMethod("isPrivilegedApp");
            privilegedAppMethod.setAccessible(true);
            return (boolean) privilegedAppMethod.invoke(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // 如果调用hide方法失败，则按包名判断是否为 master
            return "com.alipay.iot.master".equals(applicationInfo.packageName);
        }
    }

    /**
     * Joins the fixed client version, service version, code and message with '^'. Example: code
     * "E1", message "x" and service version "3.1" give
     * clientVersion=6.0.1.360001477^serviceVersion=3.1^errorCode=E1^errorMsg=x. A missing service
     * version appears as "null".
     */
    public String buildMessage(Context context, String errorCode, String errorMessage) {
        String consume = "clientVersion=6.0.1.360001477";
        String version = "^serviceVersion=" + SystemUtils.getVersionFromPackage(context, "com.alipay.iot.service");
        String errorCodeMsg = "^errorCode=" + errorCode;
        String errorMsg = "^errorMsg=" + errorMessage;

        return consume + version + errorCodeMsg + errorMsg;
    }

    /**
     * Compares the calling app's own signing digest with the two stored values, and returns true
     * only on a match.
     */
    public static boolean hasValidQingtingSinagure(Context context) {
        String packageName = context.getPackageName();
        String signature = getPackageSignature(context, packageName);
        if (packageName == null) {
            return false;
        } else if (VALIDATE_VALUE.equals(signature) || QINGTING_VALIDATE_VALUE.equals(signature)) {
            return true;
        } else {
            return false;
        }
    }
}
