package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BundleUtils {
  
  /**
   * Nested maps become nested Bundles, while any value type that putValue does not support is
   * dropped silently. An exception stops the loop but still returns what was filled so far.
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
      Logger2.debug2(e);
    }
    return result;
  }
  
  public static JSONArray arrayToJsonArray(Object array) {
    JSONArray result = new JSONArray();
    // Fails on anything that is not an array. Null elements are skipped, so output indices can
    // shift; for example [a, null, b] becomes [a, b].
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
  
  public static Bundle jsonToBundle(JSONObject json) {
    if (null == json) {
      return null;
    }
    Bundle outData = new Bundle();
    try {
      Set<String> keys = json.keySet();
      for (String key : keys) {
        Object val = json.get(key);
        // Nested JSONObject or JSONArray values are not among putValue's types, so they are
        // dropped.
        putValue(outData, key, val);
      }
    } catch (Throwable e) {
      Logger2.debug2(e);
    }
    return outData;
  }
  
  public static JSONObject bundleToJson(Bundle bundle) {
    if(null == bundle){
      return null;
    }
    JSONObject result = new JSONObject();
    Set<String> keys = bundle.keySet();
    for (String key : keys) {
      // The try wraps each key, so one bad value skips only that key.
      try {
        Object o = bundle.get(key);
        if (null == o) {
          continue;
        }
        result.put(key, toJsonCompatible(o));
      } catch (Throwable e) {
        Logger2.debug2(e);
      }
    }
    return result;
  }
  
  public static String getAppVersion(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      String version = packInfo.versionName;
      return version;
    } catch (Throwable e) {
      // ignore
    }
    // Any failure, including a null context, yields the empty string.
    return "";
  }
  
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
   * Only String, Integer, Float, Double, Boolean and Long are stored; other types, including null,
   * leave the key unset.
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
      // Compares against org.json's NULL even though the other JSON types come from fastjson.
      if (value.equals(org.json.JSONObject.NULL)) {
        return result;
      }
      
      try {
        if (value instanceof List) {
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
        Logger2.debug2(e);
        result = null;
      }
    }
    return result;
  }
  
  
  public static final Map<String, Object> bundleToMap(Bundle bundle) {
    Map<String, Object> stringObjectMap = new HashMap<>();
    if (bundle != null) {
      try {
        for (String key : bundle.keySet()) {
          stringObjectMap.put(key, bundle.get(key));
        }
      } catch (Throwable e) {
        Logger2.debug2(e);
      }
    }
    return stringObjectMap;
  }
  
  public static boolean isDebuggable(Context context) {
    String packageName = context.getPackageName();
    PackageManager pm = context.getPackageManager();
    try {
      ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
      return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (PackageManager.NameNotFoundException e) {
      // A missing own package is treated as fatal and rethrown, not answered with false.
      throw new RuntimeException("Failed to getPackageInfo(" + packageName + ", 0)", e);
    }
  }
  
  public static boolean shouldLogEvent(Bundle bundle) {
    try {
      // Events are sampled only when flagged as high frequency; otherwise they are always logged.
      // A rate of 0.25 logs about a quarter of events, and a missing rate reads as 0, which logs
      // none.
      if (null != bundle && bundle.getBoolean("bpaasHighFrequencyOnEvent")) {
        float samplingRate = bundle.getFloat("bpaasHighFrequencyOnEventSamplingRate");
        double randomValue = Math.random();
        return randomValue < samplingRate;
      }
    } catch (Exception e) {
      Logger2.debug3("BPaasUtils-isPrintLog", e);
    }
    return true;
  }
}
