/*
 * An abstract adapter for face-detection callbacks. The caller invokes the final methods, such as
 * error, faceDetect, faceTrack, triggerEvent and faceVerify. Each one logs, turns a Bundle into a
 * Map through bundleToMap, and hands off to the matching overridable on* hook. Any Throwable a
 * hook throws is logged and swallowed, so a subclass failure never reaches the caller. Only
 * onError is abstract; the other hooks do nothing unless overridden. faceDetect also replaces raw
 * avatar bytes with a decoded Bitmap before the subclass sees them.
 */
package com.alipay.zoloz.smile2pay.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alipay.zoloz.smile2pay.logger.Log;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DetectCallback {
    public static final String TAG = "DetectCallback";
    /**
     * faceDetect never passes this key's byte[] to the subclass: it becomes a Bitmap, a null entry
     * if decoding yields null, or is dropped.
     */
    public static final String KEY_AVATAR = "avatar"; // value=byte[] image data
    
    /**
     * These event codes reach triggerEvent and onTriggerEvent unchanged; this class does not
     * branch on them.
     */
    public static final int EVENT_CODE_HAS_FACE = 0;
    public static final int EVENT_CODE_EYE_FOCUS = 1;
    public static final int EVENT_CODE_XXX_POSTURE = 2;
    
    public DetectCallback() {
    }
    
    /**
     * The only hook subclasses must implement; error() logs the code and message before calling
     * it.
     */
    public abstract void onError(String errorCode, String errorMessage);
    
    /**
     * extInfo is null when the incoming Bundle was null; otherwise it holds only non-null values,
     * with the avatar already converted.
     */
    public void onFaceDetect(boolean hasFace, boolean borderHit, Map<String, Object> extInfo) {
    }
    
    public void onFaceTrack(List<FaceAttr> faceAttrs, Map<String, Object> extinfo) {
    }
    
    public void onTriggerEvent(int eventCode, boolean eventAlert, Map<String, Object> extInfo) {
    }
    
    public void onFaceVerify(Smile2PayResponse response) {
    }
    
    /**
     * Calling this from outside is safe even if the subclass hook throws, because the Throwable is
     * logged as a warning and not rethrown.
     */
    public final void error(String errorCode, String errorMessage) {
        Log.e(TAG, "DetectCallback.onError(" + errorCode + ") : " + errorMessage);
        try {
            onError(errorCode, errorMessage);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
    
    public final void faceDetect(boolean hasFace, boolean borderHit, Bundle extInfo) {
        // A null Bundle yields a null map, which skips the avatar step and hands null to
        // onFaceDetect.
        Map<String, Object> ext = bundleToMap(extInfo);
        Bitmap avatar = null;
        if (ext != null && ext.containsKey(KEY_AVATAR)) {
            // Removing first means a value that is not a byte[], or is an empty array, simply
            // disappears from the map.
            Object o = ext.remove(KEY_AVATAR);
            // Masks the image bytes in the log and only shows whether a value was present.
            Log.d(TAG, "avatar=" + (o == null ? "null" : "***"));
            byte[] data;
            if (o instanceof byte[] && (data = (byte[]) o).length != 0) {
                try {
                    // decodeByteArray returns null for undecodable data, which leaves the key
                    // mapped to null; if it throws, the put never runs and the key stays removed.
                    ext.put(
                            KEY_AVATAR,
                            avatar = BitmapFactory.decodeByteArray(data, 0,
                                    data.length));
                } catch (Throwable t) {
                    Log.e(TAG, t);
                }
            }
        }
        // Key names come from the original Bundle, so "avatar" is listed even when it was dropped
        // from ext.
        Log.i(TAG, "DetectCallback.onFaceDetect():"
                + " faceDetected=" + hasFace
                + ", avatar=" + avatar
                + ", newFace=" + borderHit
                + ", extInfo=" + (extInfo == null ? "null" : Arrays.toString(extInfo.keySet().toArray())));
        try {
            onFaceDetect(hasFace, borderHit, ext);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
    
    public final void faceTrack(List<FaceAttr> faceAttrs, Bundle extInfo) {
        Log.v(TAG, "DetectCallback.onFaceTrack():"
                + " faceAttrs=" + faceAttrs
                + ", extInfo=" + (extInfo == null ? "null" : Arrays.toString(extInfo.keySet().toArray())));
        try {
            // faceAttrs is forwarded as given, including null; only extInfo is converted.
            onFaceTrack(faceAttrs, bundleToMap(extInfo));
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
    
    public final void triggerEvent(int eventCode, boolean eventAlert, Bundle extInfo) {
        Log.d(TAG, "DetectCallback.onTriggerEvent():"
                + " eventCode=" + eventCode
                + ", trigger=" + eventAlert
                + ", extInfo=" + (extInfo == null ? "null" : Arrays.toString(extInfo.keySet().toArray())));
        try {
            onTriggerEvent(eventCode, eventAlert, bundleToMap(extInfo));
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
    
    public final void faceVerify(Smile2PayResponse smile2PayResponse) {
        Log.d(TAG, "DetectCallback.onFaceVerify():"
                + " smile2PayResponse=" + smile2PayResponse);
        try {
            onFaceVerify(smile2PayResponse);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
    
    /**
     * Returns null for a null Bundle and an empty map for an empty one. Keys whose value is null
     * are left out, so every map entry is non-null.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        if (bundle != null) {
            // The class loader is set before any bundle.get, so Parcelable values defined in this
            // library can be unparceled.
            bundle.setClassLoader(Smile2PayResponse.class.getClassLoader());
            final Map<String, Object> map = new HashMap<String, Object>(bundle.size());
            final Set<String> keys = bundle.keySet();
            if (!keys.isEmpty()) {
                for (String key : keys) {
                    final Object value = bundle.get(key);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
            return map;
        }
        return null;
    }
    
}
