/*
 * Stand-in for the smile (face-pay) service app on the device (package com.alipay.zoloz.smile, action
 * com.alipay.zoloz.smile2pay.Smile2PayService), which can't be had here: the service side of ISmile2PayService. It
 * answers from what it is sent and from the state a device would have:
 * - install keeps the merchant info; getMetaInfo describes it as JSON ("" before any);
 * - a verify waits for the user's face (completeVerify); a second verify meanwhile is answered busy (Z1063);
 * - detect reports a face with its avatar, the track, a trigger and the verify result;
 * - the feature store keeps faces per database from the FeatureListInfo that the client puts in shared memory;
 * - initCamera2 gives w x h NV21 frames (cameraExts "width", "height") in shared memory until releaseCamera;
 * - call/cancel, query and querySync answer with what they were sent; boothInvoke keeps the commands;
 *   getBoothMetaInfo gives the device's sn and bizTid;
 * - pushEvent / pushOperation send smile and operation events to the registered callbacks.
 * Every call it takes is written to calls().
 */
package standin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.alipay.iot.bpaas.api.remoteview.CameraParams;
import com.alipay.zoloz.smile2pay.ISmile2PayService;
import com.alipay.zoloz.smile2pay.booth.IBoothCallback;
import com.alipay.zoloz.smile2pay.camera.ICameraCallback;
import com.alipay.zoloz.smile2pay.detect.FaceAttr;
import com.alipay.zoloz.smile2pay.detect.IDetectCallback;
import com.alipay.zoloz.smile2pay.event.ISmileEventCallback;
import com.alipay.zoloz.smile2pay.event.SmileEvent;
import com.alipay.zoloz.smile2pay.feature.FaceFeature;
import com.alipay.zoloz.smile2pay.feature.FeatureListInfo;
import com.alipay.zoloz.smile2pay.feature.FeatureResult;
import com.alipay.zoloz.smile2pay.feature.IFeatureCallback;
import com.alipay.zoloz.smile2pay.feature.ParcelFeatureInfo;
import com.alipay.zoloz.smile2pay.general.GeneralResponse;
import com.alipay.zoloz.smile2pay.general.IGeneralCallback;
import com.alipay.zoloz.smile2pay.query.IQueryCallback;
import com.alipay.zoloz.smile2pay.verify.IVerifyCallback;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the ISmile2PayService binder interface in-process, logging each incoming call as text and
 * answering most requests asynchronously through one single-thread executor, so queued callbacks
 * run in the order they were submitted and an exception thrown by a callback is logged instead of
 * reaching the caller. A pending verify is held until completeVerify answers the oldest one. The
 * face databases are guarded by the object's own lock. The camera runs a daemon thread that hands
 * frames over through a status byte until releaseCamera clears the open flag.
 */
public class SmileServiceApp extends ISmile2PayService.Stub {
    public static final String PACKAGE = "com.alipay.zoloz.smile";
    public static final String ACTION = "com.alipay.zoloz.smile2pay.Smile2PayService";
    public static final String BUSY = "Z1063";

    private final String sn;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Object> merchant = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final List<Object[]> verifying = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, FaceFeature>> features = new HashMap<>();
    private final List<ISmileEventCallback> eventCallbacks = new CopyOnWriteArrayList<>();
    private final List<ISmileEventCallback> operationCallbacks = new CopyOnWriteArrayList<>();
    private volatile List<String> featureOrder = new ArrayList<>();
    private volatile boolean cameraOpen;

    public SmileServiceApp(String sn) {
        this.sn = sn;
    }

    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    public List<String> featureOrder() {
        return featureOrder;
    }

    public synchronized List<String> faces(String databaseName) {
        Map<String, FaceFeature> db = features.get(databaseName);
        return db == null ? new ArrayList<String>() : new ArrayList<>(db.keySet());
    }

    @Override
    public void install(Map extInfo) {
        calls.add("install " + extInfo);
        if (extInfo != null) {
            merchant.clear();
            merchant.putAll(extInfo);
        }
    }

    @Override
    public String getMetaInfo(Map params) {
        calls.add("getMetaInfo");
        synchronized (merchant) {
            return merchant.isEmpty() ? "" : new JSONObject(merchant).toString();
        }
    }

    @Override
    public void verify(String zimId, Map params, IVerifyCallback callback) throws RemoteException {
        calls.add("verify " + zimId + " verifyMode=" + params.get("verifyMode") + " zimMode=" + params.get("zimMode"));
        if (!verifying.isEmpty()) {
            callback.onResponse(new Smile2PayResponse(1001, "busy", BUSY, "another verify is running", null, null));
            return;
        }
        verifying.add(new Object[]{zimId, callback});
    }

    /** The user finishes the running verify: its callback gets 1000 (or 1001 when the face doesn't match). */
    public boolean completeVerify(boolean matched) {
        if (verifying.isEmpty()) {
            return false;
        }
        final Object[] pending = verifying.remove(0);
        final Map<String, Object> ext = new HashMap<>();
        ext.put("zimId", pending[0]);
        answer(() -> ((IVerifyCallback) pending[1]).onResponse(matched
            ? new Smile2PayResponse(1000, "success", "", "", null, ext)
            : new Smile2PayResponse(1001, "fail", "Z1001", "face not matched", null, ext)));
        return true;
    }

    @Override
    public void detect(final String zimId, Map params, final IDetectCallback callback) {
        calls.add("detect " + zimId + " verifyMode=" + params.get("verifyMode"));
        answer(() -> {
            Bundle face = new Bundle();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            face.putByteArray("avatar", png.toByteArray());
            callback.onFaceDetect(true, false, face);
            callback.onFaceTrack(Arrays.asList(new FaceAttr(1, 30, FaceAttr.GENDER_UNKNOWN, null)), new Bundle());
            callback.onTriggerEvent(0, true, new Bundle());
            callback.onFaceVerify(new Smile2PayResponse(1000, "success", "", "", null, null));
        });
    }

    @Override
    public void command(Map params) {
        calls.add("command " + params.get("commandCode"));
    }

    @Override
    public void call(int type, Map params, IGeneralCallback callback) {
        general("call " + type, params, callback);
    }

    @Override
    public void callV2(String type, Map params, IGeneralCallback callback) {
        general("callV2 " + type, params, callback);
    }

    @Override
    public void cancel(int type, Map params, IGeneralCallback callback) {
        general("cancel " + type, params, callback);
    }

    @Override
    public void cancelV2(String type, Map params, IGeneralCallback callback) {
        general("cancelV2 " + type, params, callback);
    }

    private void general(final String what, final Map params, final IGeneralCallback callback) {
        calls.add(what);
        answer(() -> {
            Map<String, Object> event = new HashMap<>();
            event.put("what", what);
            callback.onEvent(event);
            callback.onResponse(new GeneralResponse(true, "0", what, params));
        });
    }

    @Override
    public void query(final int action, final Map params, final IQueryCallback callback) {
        calls.add("query " + action);
        answer(() -> {
            Map<String, Object> result = new HashMap<String, Object>(params);
            result.put("action", action);
            callback.onQuery(result);
        });
    }

    @Override
    public Map querySync(Map params) {
        calls.add("querySync");
        Map<String, Object> result = new HashMap<String, Object>(params);
        result.put("synced", true);
        return result;
    }

    @Override
    public Map querySyncV2(Map params) {
        return querySync(params);
    }

    @Override
    public String getBoothMetaInfo(Bundle params) {
        calls.add("getBoothMetaInfo");
        try {
            return new JSONObject().put("sn", sn).put("bizTid", "TID-" + sn).toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void boothInvoke(Bundle params, IBoothCallback callback) {
        calls.add("boothInvoke " + params.getInt("commandCode"));
    }

    @Override
    public void register(ISmileEventCallback callback) {
        calls.add("register");
        eventCallbacks.add(callback);
    }

    @Override
    public void registerOperation(Map params, ISmileEventCallback callback) {
        calls.add("registerOperation " + params.get("packageName"));
        operationCallbacks.add(callback);
    }

    public void pushEvent(SmileEvent event) throws RemoteException {
        for (ISmileEventCallback callback : eventCallbacks) {
            callback.onEvent(event);
        }
    }

    public void pushOperation(SmileEvent event) throws RemoteException {
        for (ISmileEventCallback callback : operationCallbacks) {
            callback.onEvent(event);
        }
    }

    @Override
    public Bitmap getAvatarByFaceId(int faceId) {
        return null;
    }

    /**
     * Shared memory of one status byte and an NV21 frame: the writer sets 2 (writing), writes the frame, then 1
     * (written); the reader sets 3 (reading), then 0 (free). Frame i is filled with i + 1.
     */
    @Override
    public int initCamera2(int cameraId, Map cameraExts, final CameraParams cameraParams, ICameraCallback callback) {
        calls.add("initCamera2 " + cameraId);
        final int w = cameraExts != null && cameraExts.get("width") != null ? (Integer) cameraExts.get("width") : 8;
        final int h = cameraExts != null && cameraExts.get("height") != null ? (Integer) cameraExts.get("height") : 8;
        final int len = w * h * 3 / 2;
        final SharedMemory memory;
        try {
            memory = SharedMemory.create("camera", len + 1);
            cameraParams.setWidth(w);
            cameraParams.setHeight(h);
            cameraParams.setFrameFormat(0);
            cameraParams.setParcelFileDescriptor(ParcelFileDescriptor.dup(memory.getFileDescriptor()));
        } catch (Exception e) {
            return -1;
        }
        cameraOpen = true;
        Thread writer = new Thread(() -> {
            try {
                ByteBuffer buffer = memory.mapReadWrite();
                byte[] frame = new byte[len];
                for (int i = 0; cameraOpen; i++) {
                    while (cameraOpen && buffer.get(0) != 0) {
                        Thread.sleep(2);
                    }
                    buffer.put(0, (byte) 2);
                    Arrays.fill(frame, (byte) (i + 1));
                    buffer.position(1);
                    buffer.put(frame);
                    buffer.put(0, (byte) 1);
                }
                SharedMemory.unmap(buffer);
            } catch (Exception e) {
                calls.add("camera failed " + e);
            } finally {
                memory.close();
            }
        }, "smile-camera");
        writer.setDaemon(true);
        writer.start();
        return 0;
    }

    @Override
    public int releaseCamera(int cameraId, Map cameraExts) {
        calls.add("releaseCamera " + cameraId);
        cameraOpen = false;
        return 0;
    }

    @Override
    public void loadFeature(String databaseName, ParcelFeatureInfo featureInfo, IFeatureCallback callback) {
        calls.add("loadFeature " + databaseName);
        FeatureListInfo list = featureInfo == null ? null : readFeatures(featureInfo);
        synchronized (this) {
            Map<String, FaceFeature> db = new LinkedHashMap<>();
            if (list != null && list.faceFeatures != null) {
                for (FaceFeature face : list.faceFeatures) {
                    db.put(face.uid, face);
                }
            }
            features.put(databaseName, db);
        }
        featureResult(databaseName, callback);
    }

    @Override
    public void insertFeature(String databaseName, ParcelFeatureInfo featureInfo, IFeatureCallback callback) {
        calls.add("insertFeature " + databaseName);
        FeatureListInfo list = readFeatures(featureInfo);
        synchronized (this) {
            Map<String, FaceFeature> db = features.get(databaseName);
            if (db == null) {
                db = new LinkedHashMap<>();
                features.put(databaseName, db);
            }
            for (FaceFeature face : list.faceFeatures) {
                db.put(face.uid, face);
            }
        }
        featureResult(databaseName, callback);
    }

    @Override
    public void removeFeature(String databaseName, List<String> uidList, IFeatureCallback callback) {
        calls.add("removeFeature " + databaseName);
        synchronized (this) {
            Map<String, FaceFeature> db = features.get(databaseName);
            if (db != null) {
                db.keySet().removeAll(uidList);
            }
        }
        featureResult(databaseName, callback);
    }

    @Override
    public void releaseFeature(String databaseName, IFeatureCallback callback) {
        calls.add("releaseFeature " + databaseName);
        synchronized (this) {
            features.remove(databaseName);
        }
        featureResult(databaseName, callback);
    }

    @Override
    public void setFeatureOrder(List<String> uidList, IFeatureCallback callback) {
        calls.add("setFeatureOrder " + uidList);
        featureOrder = new ArrayList<>(uidList);
        featureResult(null, callback);
    }

    private void featureResult(final String databaseName, final IFeatureCallback callback) {
        final Map<String, Object> ext = new HashMap<>();
        ext.put("code", 0);
        ext.put("count", databaseName == null ? featureOrder.size() : faces(databaseName).size());
        answer(() -> {
            callback.onEvent(1, "done");
            Map<String, Object> result = new HashMap<>();
            result.put("result", Boolean.TRUE);
            result.put("featureResult", new FeatureResult(ext));
            callback.onResponse(result);
        });
    }

    /** The FeatureListInfo that the client marshalled into shared memory. */
    private static FeatureListInfo readFeatures(ParcelFeatureInfo info) {
        byte[] bytes = new byte[info.dataSize];
        try (FileInputStream in = new FileInputStream(info.parcelFileDescriptor.getFileDescriptor())) {
            in.getChannel().read(ByteBuffer.wrap(bytes), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return FeatureListInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private interface Answer {
        void run() throws Exception;
    }

    private void answer(final Answer answer) {
        worker.execute(() -> {
            try {
                answer.run();
            } catch (Exception e) {
                calls.add("answer failed " + e);
            }
        });
    }
}
