/*
 * Static helpers for the SDK: a shared thread pool, one config line read from a file under the
 * logger root, a check for whether a package is installed, and pairing varargs into a map.
 */
package com.alipay.iot.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alipay.iot.sdk.executor.SDKThreadConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils {

    private static final String TAG = SdkUtils.class.getSimpleName();
    /**
     * Uses the executor SDKThreadConfig supplies for id 1002 when one exists, and otherwise an
     * unbounded cached pool; the choice is fixed once, when the class loads.
     */
    public static ExecutorService threadPool = SDKThreadConfig.getSdkThreadExecutor() != null ?
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1002) :
            Executors.newCachedThreadPool();

    public static final String SDK_CLIENT_EVENT_ID = "iotsdkClientEvent";

    public static String getSofaConfig() {

        try {
            String filename = SystemUtils.getLoggerRoot() + "/.sofa_config";
            BufferedReader bufferedReader = new BufferedReader(new FileReader(filename));
            String sofaConfig = bufferedReader.readLine();
            bufferedReader.close();

            // An empty file has no line.
            if (sofaConfig == null) {
                return "";
            }
            // The length limit is applied before whitespace is stripped, so spaces count toward
            // the 128 characters.
            if (sofaConfig.length() > 128) {
                Log.e(TAG, "Sofagroup is too long");
                return "";
            }

            Log.d(TAG, "sofaConfig: " + sofaConfig);

            // The \s* alternative matches every whitespace run, so all whitespace is removed; for
            // example " a b\t" becomes "ab".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(sofaConfig);
            String normalSofa = m.replaceAll("");

            Log.d(TAG, "normalSofa: " + normalSofa);

            return normalSofa;
        } catch (IOException e) {
            Log.e(TAG, "Unable to read sofagroup");
            return "";
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only NameNotFoundException maps to false; any other exception reaches the caller.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * A zero or odd count returns an empty map. Example: ("a","1","b") gives {} while
     * ("a","1","b","2") gives {a=1, b=2}. A repeated key keeps its last value.
     */
    public static Map<String, String> stringValues2Map(String... keyValues) {
        Map<String, String> requestEnv = new HashMap<>();
        if (keyValues.length > 0 && keyValues.length % 2 == 0) {
            try {
                for (int i = 0; i < keyValues.length; i += 2) {
                    requestEnv.put(keyValues[i], keyValues[i + 1]);
                }
            } catch (Exception e) {
                //not reachable
            }
        }
        return requestEnv;
    }

}
