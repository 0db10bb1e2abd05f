/*
 * Holds static helpers for two jobs: converting values between Map, Bundle and fastjson JSON
 * types, and finding, copying and verifying a packaged plugin file. findBundle looks for the
 * plugin file and compares its MD5 with the matching lib/ entry in the installed APK. When the
 * file is missing or differs, findBundle calls copyBundle. copyBundle tries the APK's lib/
 * entries, then an asset under bpaas/, then an optional download URL. It keeps the file only when
 * checkSign finds a signing certificate whose SHA-1 equals a fixed fingerprint. Most of the
 * conversion helpers log errors and return what they built so far instead of throwing.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 插件加载工具类
 */
public class BundleUtils {
  
  /**
   * Nested Maps become nested Bundles recursively, and other values go through putValue, which
   * drops unsupported types. Example: {"a":1, "b":{"c":"x"}, "d":[1]} gives int a=1, a Bundle b
   * holding c="x", and no d. A null map yields an empty Bundle. On an exception the Bundle built
   * so far is returned.
   */
  public static final Bundle mapToBundle(Map<String, Object> map) {
    
    Bundle result = new Bundle();
    try {
      if (map != null) {
        for (String key : map.keySet()) {
          Object o = map.get(key);
          if (o instanceof Map) {
            Bundle bundle = mapToBundle((Map<String, Object>) o);
            result.putBundle(key, bundle);
          } else {
            putValue(result, key, o);
          }
        }
      }
    } catch (Throwable e) {
      BpasLog.debug(e);
    }
    return result;
  }
  
  /**
   * Takes any array, primitive or object, through java.lang.reflect.Array and passes each element
   * through toJsonCompatible. Null elements are skipped, so an Integer array {1, null, 2} becomes
   * [1, 2]. A non-array throws JSONException, and a null argument fails at getClass.
   */
  public static JSONArray arrayToJsonArray(Object array) {
    JSONArray result = new JSONArray();
    if (!array.getClass().isArray()) {
      throw new JSONException("Not a primitive array: " + array.getClass());
    }
    final int length = Array.getLength(array);
    for (int i = 0; i < length; ++i) {
      final Object object = Array.get(array, i);
      if (null == object) {
        continue;
      }
      result.add(toJsonCompatible(object));
    }
    return result;
  }
  
  /**
   * A flat conversion: each value goes through putValue, so nested JSON objects and arrays are
   * dropped, unlike mapToBundle, which recurses. A null JSONObject returns null rather than an
   * empty Bundle.
   */
  public static Bundle jsonToBundle(JSONObject json) {
    if (null == json) {
      return null;
    }
    Bundle outData = new Bundle();
    try {
      Set<String> keys = json.keySet();
      for (String key : keys) {
        Object val = json.get(key);
        putValue(outData, key, val);
      }
    } catch (Throwable e) {
      BpasLog.debug(e);
    }
    return outData;
  }
  
  /**
   * Each key is converted on its own, so a failing key is logged and skipped while the rest are
   * still added. Null values are left out, and nested Bundles recurse through toJsonCompatible.
   */
  public static JSONObject bundleToJson(Bundle bundle) {
    if(null == bundle){
      return null;
    }
    JSONObject result = new JSONObject();
    Set<String> keys = bundle.keySet();
    for (String key : keys) {
      try {
        Object o = bundle.get(key);
        if (null == o) {
          continue;
        }
        result.put(key, toJsonCompatible(o));
      } catch (Throwable e) {
        BpasLog.debug(e);
      }
    }
    return result;
  }
  
  /**
   * Reads versionName of this app's own package and returns an empty string when the lookup fails.
   */
  public static String getAppVersion(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      String version = packInfo.versionName;
      return version;
    } catch (Throwable e) {
      // ignore
    }
    return "";
  }
  
  /**
   * Each call appends a fresh random UUID after the category and action parts, so two sessions
   * with the same category and action still get different ids.
   */
  public static String createSessionId(String category, String action) {
    return LogBuilder.joinStrings(
      "session_",
      category,
      "_",
      action,
      "_"
    ).append(UUID.randomUUID().toString()).toString();
  }
  
  /**
   * Stores only String, Integer, Float, Double, Boolean and Long. Any other value, including null,
   * Short, a Bundle or a collection, leaves the key unset without an error.
   */
  public static void putValue(Bundle result, String key, Object val) {
    if (val instanceof String) {
      result.putString(key, (String) val);
    } else if (val instanceof Integer) {
      result.putInt(key, (Integer) val);
    } else if (val instanceof Float) {
      result.putFloat(key, (Float) val);
    } else if (val instanceof Double) {
      result.putDouble(key, (Double) val);
    } else if (val instanceof Boolean) {
      result.putBoolean(key, (Boolean) val);
    } else if (val instanceof Long) {
      result.putLong(key, (Long) val);
    }
  }
  
  /**
   * Checks run in order: Bundles become JSON objects, JSON containers and the org.json NULL
   * sentinel pass through unchanged, Lists, arrays and Maps are wrapped in fastjson types, and
   * boxed primitives and Strings are kept. Other classes from java.* packages become their
   * toString text, so a java.util.Date becomes its printed date. Any other class, or any
   * exception, gives null.
   */
  public static Object toJsonCompatible(Object value) {
    Object result = value;
    if (value != null) {
      if (value instanceof Bundle) {
        result = bundleToJson((Bundle) value);
        return result;
      }
      
      if (value instanceof JSONArray || value instanceof JSONObject) {
        return result;
      }
      if (value.equals(org.json.JSONObject.NULL)) {
        return result;
      }
      
      try {
        if (value instanceof List) {
          // List elements are not passed through toJsonCompatible here, unlike array elements in
          // arrayToJsonArray.
          result = new JSONArray((List) value);
        } else if (value.getClass().isArray()) {
          result = arrayToJsonArray(value);
        } else if (value instanceof Map) {
          result = new JSONObject((Map) value);
        } else if (value instanceof Boolean || value instanceof Byte || value instanceof Character || value instanceof Double || value instanceof Float || value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof String) {
          result = value;
        } else if (value.getClass().getPackage().getName().startsWith("java.")) {
          result = value.toString();
        } else {
          result = null;
        }
      } catch (Exception e) {
        BpasLog.debug(e);
        result = null;
      }
    }
    return result;
  }
  
  
  /**
   * Makes a shallow copy: nested Bundles stay Bundles instead of becoming Maps, so this does not
   * undo mapToBundle. A null Bundle gives an empty map, and on error the keys read so far are
   * kept.
   */
  public static final Map<String, Object> bundleToMap(Bundle bundle) {
    Map<String, Object> stringObjectMap = new HashMap<>();
    if (bundle != null) {
      try {
        for (String key : bundle.keySet()) {
          stringObjectMap.put(key, bundle.get(key));
        }
      } catch (Throwable e) {
        BpasLog.debug(e);
      }
    }
    return stringObjectMap;
  }
  
  /**
   * Tests FLAG_DEBUGGABLE on this app's own ApplicationInfo and rethrows a missing-package error
   * as an unchecked exception.
   */
  public static boolean isDebuggable(Context context) {
    String packageName = context.getPackageName();
    PackageManager pm = context.getPackageManager();
    try {
      ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
      return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException("Failed to getPackageInfo(" + packageName + ", 0)", e);
    }
  }
  
  /**
   * Every event is logged unless the bundle marks it high-frequency. A marked event passes when a
   * random value in [0, 1) is below the sampling rate. Example: a rate of 0.1 lets about one event
   * in ten through, a missing rate reads as 0.0 and lets none through, and a rate of 1 or more
   * lets all through. Errors fall back to true.
   */
  public static boolean shouldLogEvent(Bundle bundle) {
    try {
      if (null != bundle && bundle.getBoolean("bpaasHighFrequencyOnEvent")) {
        float samplingRate = bundle.getFloat("bpaasHighFrequencyOnEventSamplingRate");
        double randomValue = Math.random();
        return randomValue < samplingRate;
      }
    } catch (Exception e) {
      BpasLog.debug("BPaasUtils-isPrintLog", e);
    }
    return true;
  }



    public static final String LOG_TAG = "LocalApi";


    public static final String PLUGINS_DIR_NAME = "plugins";


    public static final String BUNDLE_NAME = "iot-middleware-bpaaslite";

    // 获取plugins目录
    public static File getPluginsDir(Context context) {
        if(context == null){
            throw new IllegalArgumentException("context must not null");
        }
        // getDir creates the app-private plugins directory when it does not exist yet.
        final File dir = context.getDir(PLUGINS_DIR_NAME, Context.MODE_PRIVATE);
        return dir;
    }

    public static final String MAIN_PROPERTIES_FILE = "main.properties";

    /**
     * Any existing destination file is deleted first. Sources are tried in order, stopping at the
     * first success: an APK lib/ entry whose name ends with bundleName, the asset
     * bpaas/<bundleName>, then downloadUrl when it is non-null. The file is returned only when a
     * source succeeded and checkSign accepts it; otherwise it is deleted and null is returned.
     */
    public static File copyBundle(Context context, String apkPath, String bundleName, File dir, String localName, String downloadUrl) {
        File file = new File(dir, localName);

        if(file.exists()){
            file.delete();
        }

        boolean copySuccess = false;
        BpasLog.info(LOG_TAG, "start copy bundle from apk " + apkPath);
        // 1. 优先考虑apk中拷贝
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(apkPath));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                final String name = entry.getName();
                // endsWith matches the first lib/ entry of any ABI directory in zip order. For
                // example, lib/arm64-v8a/libfoo.so and lib/armeabi-v7a/libfoo.so both match
                // "libfoo.so", and whichever comes first is used.
                if (name.startsWith("lib/") && !entry.isDirectory() && name.endsWith(bundleName)) {

                    byte[] buffer = new byte[16 * 1024];
                    int offset;

                    dir.mkdirs();

                    final FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath());

                    try {
                        // After getNextEntry, reading zin yields only the current entry's bytes
                        // and returns -1 at that entry's end.
                        while ((offset = zin.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, offset);
                        }
                        copySuccess = true;
                    } finally {
                        // 关闭, also when the copy fails
                        try {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (Throwable ety) {
                            BpasLog.error(LOG_TAG, "close out error", ety);
                        }
                    }
                    // Stops at the first match, so later entries for other ABIs are not copied.
                    break;
                }
            }
            if (copySuccess) {
                BpasLog.info(LOG_TAG, "end copy bundle from apk success");
            }

        } catch (Throwable ty) {
            BpasLog.error(LOG_TAG, "copyBundle error", ty);
            // A partly written file is removed so the next source starts from an empty
            // destination.
            file.delete();
        } finally {
            if (zin != null) {
                try {
                    zin.closeEntry();
                } catch (Throwable ety) {
                }
                try {
                    zin.close();
                } catch (Throwable ety) {
                }
            }
        }

        if(!copySuccess){
            // 2. 再考虑 assets中是否存在
            copySuccess = copyAsset(context, "bpaas/" + bundleName, file);
            if(copySuccess) {
                BpasLog.info(LOG_TAG, "end copy bundle from assets success");
            }
        }

        if(!copySuccess && downloadUrl != null){
            // 3. 最后考虑远程 失败会删除本地
            copySuccess = downloadFile(downloadUrl, file);
            if(copySuccess) {
                BpasLog.info(LOG_TAG, "end copy bundle from remote success");
            }
        }

        // The signature check runs on whichever source produced the file; a file without a
        // matching certificate is deleted even though the copy worked.
        if(copySuccess && checkSign(context, file.getAbsolutePath())){
            // success
            return file;
        }else{
            file.delete();
            BpasLog.info(LOG_TAG, "end copy bundle fail " + copySuccess);
            return null;
        }
    }

    /**
     * Looks for <prefix>.apk in the plugins directory on API 22 and lower, and for lib<prefix>.so
     * in the native library directory on newer systems. When nativeLibraryDir is empty, a lib
     * directory next to the plugins directory is used instead. An existing file is kept when its
     * MD5 matches the APK's lib/ entry or no such entry is found. Otherwise the result of
     * copyBundle is returned, which may be null.
     */
    public static File findBundle(final Context context, final String prefix, boolean deletePrefixRegex, String downloadUrl) {
        final File pluginsDir = getPluginsDir(context);
        final File[] listFiles = pluginsDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String filename = pathname.getName();

                final boolean ok = filename.startsWith(prefix) && filename.endsWith(".jar");
                if(ok){
                    BpasLog.debug(LOG_TAG, "found bundle " + filename);
                }
                return ok;
            }
        });

        final ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
        final String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        BpasLog.info(LOG_TAG, "findBundle external size=" + (listFiles == null ? -1 : listFiles.length) + "; nativeLibraryDir="+nativeLibraryDir);

        File targetFile;
        String soName = "lib" + prefix + ".so";
        String localName;
        boolean exists;
        // On these systems the file is stored as <prefix>.apk, but the APK is still searched for
        // the lib<prefix>.so entry when checking and copying.
        if (Build.VERSION.SDK_INT <= 22) {
            localName = prefix + ".apk";
            targetFile = new File(pluginsDir, localName);

            exists = targetFile.exists();
            if (!exists) {
                BpasLog.info(LOG_TAG, "loadHandler old system");
            }
        } else {
            File libDir = !TextUtils.isEmpty(nativeLibraryDir) ? new File(nativeLibraryDir) : new File(pluginsDir.getParentFile(), "lib");
            targetFile = new File(libDir, soName);
            exists = targetFile.exists();
            localName = soName;
        }

        BpasLog.info(LOG_TAG, "findBundle internal exists " + exists);


        boolean copyNecessity = !exists;
        if (exists) {
            // 检查md5
            String innerBundleMd5 = getInnerBundleMd5(applicationInfo.sourceDir, soName);
            // With no matching entry in the APK there is nothing to compare against, so the
            // existing file is kept as it is.
            if (innerBundleMd5 != null) {
                String targetFileMd5 = Md5Util.digestFile(targetFile.getAbsolutePath());
                // A digest equal to the fixed constant, or one that differs from the packaged
                // entry's digest, deletes the file and forces a fresh copy.
                if ("0000000000000000".equals(targetFileMd5) || !TextUtils.equals(innerBundleMd5, targetFileMd5)) {
                    // 版本变了
                    BpasLog.info(LOG_TAG, "findBundle internal change " + targetFileMd5+ " ->" + innerBundleMd5);
                    targetFile.delete();
                    copyNecessity = true;
                }
            }
        }

        if(copyNecessity){
            // 不存在 或者版本变了
            final File copyed = copyBundle(context, applicationInfo.sourceDir, soName, pluginsDir, localName, downloadUrl);
            if(copyed == null){
                BpasLog.error(LOG_TAG, "findBundle internal not found!! " + localName);
                return null;
            }else{
                targetFile = copyed;
                BpasLog.info(LOG_TAG, "findBundle internal from apk " + targetFile.getAbsolutePath());
            }
        }else{
            BpasLog.info(LOG_TAG, "findBundle internal from lib " + targetFile.getName());
        }

        return targetFile;
    }


    /**
     * Digests the bytes of the first non-directory lib/ entry whose name ends with localName, the
     * same first-match rule copyBundle uses, so both read the same entry. Returns null when no
     * entry matches or reading fails.
     */
    public static String getInnerBundleMd5(String apkPath, String localName) {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(apkPath));
            ZipEntry entry;

            while ((entry = zin.getNextEntry()) != null) {
                final String name = entry.getName();

                if (name.startsWith("lib/") && !entry.isDirectory() && name.endsWith(localName)) {
                    // 计算md5
                    return Md5Util.digestStream(zin);
                }
            }
        } catch (Throwable ty) {
            BpasLog.error(LOG_TAG, "getInnerBundleMd5 error", ty);
        } finally {
            if (zin != null) {
                try {
                    zin.closeEntry();
                } catch (Throwable ety) {
                }
                try {
                    zin.close();
                } catch (Throwable ety) {
                }
            }
        }

        BpasLog.warn(LOG_TAG, "getInnerBundleMd5 no found " + localName + ", apk=" + apkPath);
        return null;
    }


    /**
     * Formats the SHA-1 digest as 20 upper-case two-digit hex bytes joined by colons, the layout
     * checkSign compares against. For example, bytes 0x0A, 0xFF print as "0A:FF".
     */
    public static String sha1Hex(final byte[] bytes) throws NoSuchAlgorithmException {
        final MessageDigest sha = MessageDigest.getInstance("SHA1");
        final byte[] signatures = sha.digest(bytes);

        StringBuilder hexSign = new StringBuilder();
        for (int i = 0; i < signatures.length; i++) {
            final String tmp = Integer.toHexString(signatures[i] & 0xFF).toUpperCase(Locale.US);
            // Integer.toHexString drops the leading zero, so 0x0A yields "A" and needs a '0'
            // prepended.
            if (tmp.length() == 1) {
                hexSign.append(0);
            }
            hexSign.append(tmp);
            if (i < signatures.length - 1) {
                hexSign.append(":");
            }
        }
        return hexSign.toString();
    }

    /**
     * Loads the entry whose name equals resPath exactly. Returns null when the archive has no such
     * entry or opening it fails.
     */
    public static Properties readProperties(File sourceFile, String resPath) {
        ZipInputStream zin = null;
        Properties properties = null;
        try {
            zin = new ZipInputStream(new FileInputStream(sourceFile));
            ZipEntry entry;

            while ((entry = zin.getNextEntry()) != null) {
                if (TextUtils.equals(entry.getName(), resPath)) {
                    properties = new Properties();
                    properties.load(zin);
                    break;
                }
            }
        } catch (Throwable ty) {
            BpasLog.error(LOG_TAG, "readProperties error", ty);
        } finally {
            if (zin != null) {
                try {
                    zin.closeEntry();
                } catch (Throwable ety) {
                }
                try {
                    zin.close();
                } catch (Throwable ety) {
                }
            }
        }
        return properties;
    }

    /**
     * Streams the asset into outFile in 16 KB chunks. Any failure, including a missing asset,
     * deletes outFile and returns false, and both streams are closed in finally either way.
     */
    public static boolean copyAsset(final Context context, String resPath, File outFile){
        boolean success = false;
        OutputStream os = null;
        InputStream is = null;
        try{
            is = context.getAssets().open(resPath);
            os = new FileOutputStream(outFile.getAbsolutePath());
            byte[] buffer = new byte[16 * 1024];
            int offset;
            while ((offset = is.read(buffer)) != -1) {
                os.write(buffer, 0, offset);
            }
            success = true;

            try {
                os.flush();
            } catch (Throwable ety) {
                BpasLog.error(LOG_TAG, "close out error", ety);
            }

        }catch (Throwable t){
            BpasLog.warn(LOG_TAG, "copy asset not found " + resPath);
            outFile.delete();
        }finally {
            closeQuietly(os);
            closeQuietly(is);
        }

        return success;
    }

    /**
     * Ignores null and swallows any error thrown by close.
     */
    public static void closeQuietly(Closeable closeable){
        if(closeable == null){
            return;
        }
        try{
            closeable.close();
        }catch (Throwable ignored){

        }
    }

    /**
     * Copies in 8 KB chunks until end of stream; neither stream is flushed or closed here.
     */
    public static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Only HTTP 200 counts; other codes and errors return false. The body is written to a .tmp
     * file, and only after it is fully copied is out deleted and replaced by renaming. The connect
     * timeout is 600000 ms (10 minutes), and each read may wait up to 30 s.
     */
    public static boolean downloadFile(String url, File out){
        final long start = SystemClock.uptimeMillis();
        try {
            BpasLog.info(LOG_TAG, "download start...");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 60 * 1000);
            conn.setReadTimeout(30 * 1000);
            int resp = conn.getResponseCode();
            BpasLog.info(LOG_TAG, "download resp " + resp);

            if(resp == 200){
                InputStream in = null;

                final File tmpFile = new File(out.getAbsolutePath()+".tmp");
                OutputStream outputStream = null;
                boolean rename = false;
                try {
                    in = conn.getInputStream();

                    outputStream = new FileOutputStream(tmpFile);
                    copyStream(in, outputStream);

                    // 替换
                    if(out.exists()){
                        // 删除
                        out.delete();
                    }
                    rename = tmpFile.renameTo(out);
                    BpasLog.info(LOG_TAG, "download rename " + rename + ", cost:"+(SystemClock.uptimeMillis() - start));
                } catch (Throwable ety){
                    BpasLog.error(LOG_TAG, "download copy fail", ety);
                } finally {
                    closeQuietly(outputStream);
                    closeQuietly(in);
                }

                return rename;
            }
        } catch (Throwable ty){
            BpasLog.error(LOG_TAG, "download read fail", ty);
        }

        return false;
    }

    /**
     * Reads the archive's certificates with GET_SIGNATURES and accepts it when any certificate's
     * colon-separated SHA-1 equals releaseKey. A missing package info, no certificates or no match
     * gives false, and a digest error on one certificate moves on to the next.
     */
    public static boolean checkSign(Context context, String apkPath) {
        // 签名不同的文件不允许
        // 签名验证
        final String releaseKey = "B4:C4:D9:CF:02:1C:4B:DA:50:1B:AE:01:FA:D1:4B:2B:00:FE:FE:AA";

        final PackageInfo packageInfo = getPackageArchiveInfo2(context, apkPath);
        if (packageInfo == null) {
            BpasLog.warn(LOG_TAG, "checkSign packageInfo not found!" + apkPath);
            return false;
        }

        if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
            BpasLog.warn(LOG_TAG, "checkSign signatures not found!" + apkPath);
            return false;
        }
        for (int i = 0; i < packageInfo.signatures.length; i++) {
            try {
                final String sgin = sha1Hex(packageInfo.signatures[i].toByteArray());
                if (TextUtils.equals(releaseKey, sgin)) {
                    return true;
                }

            } catch (Throwable ignored) {

            }
        }

        return false;
    }



    /**
     * Any exception from the package manager becomes null, the same result checkSign treats as an
     * unreadable archive.
     */
    public static PackageInfo getPackageArchiveInfo2(Context context, String path) {
        try {
            return context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        } catch (Throwable throwable) {
            return null;
        }
    }
}
