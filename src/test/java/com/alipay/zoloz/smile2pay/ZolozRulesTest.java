/*
 * ZolozRulesTest checks three rules in isolation. A verify answered busy is held back until the
 * next verify completes, and is then reported as an error to the first caller. ZolozFeature turns
 * the native failure codes into subCodes; the test reaches this by setting the singleton's
 * callback field and calling its internal callback directly. ZolozCamera's preview runnable
 * delivers a frame from shared memory only once the status byte at offset 0 is marked written, and
 * then resets that byte.
 */
package com.alipay.zoloz.smile2pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.MemoryFile;

import com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback;
import com.alipay.zoloz.smile2pay.camera.ZolozCamera;
import com.alipay.zoloz.smile2pay.feature.FeatureCallback;
import com.alipay.zoloz.smile2pay.feature.FeatureResult;
import com.alipay.zoloz.smile2pay.feature.ZolozFeature;
import com.alipay.zoloz.smile2pay.internal.ZCodeConstants;
import com.alipay.zoloz.smile2pay.internal.ZolozImpl;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import com.alipay.zoloz.smile2pay.verify.VerifyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ScanServiceApp;
import standin.SmileServiceApp;
import support.Device;

/** The rules the face-pay jobs rest on: the Z1063 hold-back, the feature error codes and the frame status byte. */
@RunWith(RobolectricTestRunner.class)
public class ZolozRulesTest {

    /**
     * Tags each entry with the caller's name and writes both responses and errors to one shared
     * list, so the test can see which caller got which outcome.
     */
    static class Heard extends VerifyCallback {
        final List<String> heard;
        final String name;

        Heard(String name, List<String> heard) {
            this.name = name;
            this.heard = heard;
        }

        @Override
        public void onResponse(Smile2PayResponse response) {
            heard.add(name + " response " + response.code + " " + response.getSubCode());
        }

        @Override
        public void onError(String zimId, Smile2PayResponse response) {
            heard.add(name + " error " + zimId + " " + response.getSubCode());
        }
    }

    @Test
    public void aBusyAnswerIsHeldBackForTheNextResult() {
        SmileServiceApp smile = new SmileServiceApp("SN0001");
        Device.withoutServiceApps(SmileServiceApp.ACTION, ScanServiceApp.ACTION);
        Device.installSmileApp(smile, new ScanServiceApp());
        ZolozImpl zoloz = new ZolozImpl(Device.app());
        List<String> heard = new CopyOnWriteArrayList<>();
        Map<String, Object> params = new HashMap<>();
        // Each verify gets its own copy of these params, so neither call shares a map with the
        // other.
        params.put("ignoreManyCall", true);
        zoloz.verify("zim-1", new HashMap<>(params), new Heard("first", heard));
        assertTrue(Device.idleUntil(() -> smile.calls().contains("verify zim-1 verifyMode=0 zimMode=null"), 20_000));
        zoloz.verify("zim-2", new HashMap<>(params), new Heard("second", heard));
        assertTrue(Device.idleUntil(() -> smile.calls().contains("verify zim-2 verifyMode=0 zimMode=null"), 5_000));
        // A short pause with a condition that is never true, so any early answer has time to
        // arrive before the next line checks that none did.
        Device.idleUntil(() -> false, 200);
        assertTrue(heard.isEmpty());

        // One completion produces two outcomes: the second caller gets code 1000, and the first
        // gets onError for zim-1 with SmileServiceApp.BUSY.
        smile.completeVerify(true);
        assertTrue(Device.idleUntil(() -> heard.size() == 2, 5_000));
        assertTrue(heard.contains("second response 1000 "));
        assertTrue(heard.contains("first error zim-1 " + SmileServiceApp.BUSY));
    }

    @Test
    public void nativeFeatureCodesMapToTheirSubCodes() {
        // Native -8 maps to MODEL_LOADING_ERROR, -9 to AUTHTOKEN_VALIDATING_ERROR, and -1 to the
        // general FEATURE_ERROR.
        assertEquals(ZCodeConstants.MODEL_LOADING_ERROR, featureFailure(-8));
        assertEquals(ZCodeConstants.AUTHTOKEN_VALIDATING_ERROR, featureFailure(-9));
        assertEquals(ZCodeConstants.FEATURE_ERROR, featureFailure(-1));
        assertNotEquals(ZCodeConstants.getMessage(ZCodeConstants.MODEL_LOADING_ERROR),
            ZCodeConstants.getMessage(ZCodeConstants.AUTHTOKEN_VALIDATING_ERROR));
    }

    /**
     * Each call replaces the singleton's callback with one bound to a new list, so it reads only
     * its own response. A failed result with the native code in FeatureResult's ext map must come
     * back with code 1001.
     */
    private String featureFailure(int nativeCode) {
        List<Smile2PayResponse> responses = new CopyOnWriteArrayList<>();
        ZolozFeature feature = ZolozFeature.getInstance();
        feature.mZolozFeatureCallback = new FeatureCallback() {
            @Override
            public void onResponse(Smile2PayResponse response) {
                responses.add(response);
            }
        };
        Map<String, Object> ext = new HashMap<>();
        ext.put("code", nativeCode);
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", Boolean.FALSE);
        answer.put("featureResult", new FeatureResult(ext));
        try {
            // Any exception from the internal callback is rethrown as AssertionError, so the test
            // fails instead of needing a throws clause.
            feature.mIFeatureCallback.onResponse(answer);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(1001, responses.get(0).code);
        return responses.get(0).getSubCode();
    }

    @Test
    public void aFrameIsTakenOnlyOnceTheWriterMarkedItWritten() throws Exception {
        ZolozCamera camera = new ZolozCamera();
        // Five bytes: a status byte at offset 0, then a four-byte frame matching the four-byte
        // mByteBuffer.
        MemoryFile memory = new MemoryFile("frame", 5);
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        CameraPreviewCallback callback = new CameraPreviewCallback() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
            }

            @Override
            public void onPreviewFrame(byte[] frame) {
                // The copy keeps each delivered frame separate from later changes to the array
                // passed in.
                frames.add(frame.clone());
            }
        };
        callback.mByteBuffer = new byte[4];
        camera.mMemoryFile = memory;
        camera.mPreviewCallback = callback;

        memory.writeBytes(new byte[]{ZolozCamera.STATUS_WRITING, 7, 7, 7, 7}, 0, 0, 5);
        camera.mPreviewRunnable.run();
        assertTrue(frames.isEmpty());
        // While the status is WRITING, the runnable takes no frame and leaves the status byte
        // unchanged.
        assertEquals(ZolozCamera.STATUS_WRITING, status(memory));

        // Only the status byte is rewritten; the four 7s from the earlier write stay in place.
        memory.writeBytes(new byte[]{ZolozCamera.STATUS_WRITTEN}, 0, 0, 1);
        camera.mPreviewRunnable.run();
        assertEquals(1, frames.size());
        // Index 3 of the frame is file offset 4, since the frame starts after the status byte.
        assertEquals(7, frames.get(0)[3]);
        // After taking a frame, the runnable sets the status back to IDLE.
        assertEquals(ZolozCamera.STATUS_IDLE, status(memory));
    }

    private static int status(MemoryFile memory) throws Exception {
        byte[] b = new byte[1];
        memory.readBytes(b, 0, 0, 1);
        // Reads offset 0, the status byte.
        return b[0];
    }
}
