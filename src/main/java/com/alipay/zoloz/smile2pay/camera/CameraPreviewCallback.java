package com.alipay.zoloz.smile2pay.camera;

import com.alipay.iot.bpaas.api.remoteview.CameraParams;
import com.alipay.zoloz.smile2pay.logger.Log;

import java.util.Map;

/**
 * A caller's callback for the camera preview. The final methods call the hooks and keep their exceptions from the
 * preview thread.
 */
public abstract class CameraPreviewCallback {
    public static final String TAG = "CameraPreviewCallback";

    /**
     * The frame buffer that ZolozCamera reads each frame into; previewFrame hands it on.
     */
    public byte[] mByteBuffer;

    public abstract void onError(int code, String msg, Map<String, Object> extInfo);

    public void onCameraInit(CameraParams params, Map<String, Object> extInfo) {
    }

    /**
     * Called for every frame; the default does nothing.
     */
    public void onPreviewFrame(byte[] frame) {
    }

    public void onCameraRelease(Map<String, Object> extInfo) {
    }

    /**
     * Each wrapper calls its hook and logs any Throwable instead of passing it up, so the calling
     * thread never sees an exception from a hook.
     */
    public final void error(int code, String msg, Map<String, Object> extInfo) {
        Log.e(TAG, "CameraPreviewCallback.onError(" + code + ") : " + msg);
        try {
            onError(code, msg, extInfo);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    public final void cameraInit(CameraParams params, Map<String, Object> extInfo) {
        Log.i(TAG, "CameraPreviewCallback.onCameraInit() : " + params);
        try {
            onCameraInit(params, extInfo);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    /**
     * Nothing is logged on entry because this runs once per frame; an exception from the hook is
     * still logged.
     */
    public final void previewFrame(byte[] frame) {
        try {
            onPreviewFrame(frame);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    public final void cameraRelease(Map<String, Object> extInfo) {
        Log.i(TAG, "CameraPreviewCallback.onCameraRelease()");
        try {
            onCameraRelease(extInfo);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
}
