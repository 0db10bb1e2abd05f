/*
 * Stand-in for the BPaaS service app on the device (package com.alipay.zoloz.smile, action
 * com.alipay.iot.bpaas.api.BPaaSService2), which can't be had here: the service side of IBPaaSService2 and the pushes
 * through the client's IReceiver. It answers from what it is sent, on its own worker thread as an app would:
 * - init / initV2 succeed for the app ids deployed on it and fail with E60001 for others;
 * - a service start answers 1000 with the arguments it got (rebuilt from shared memory for large data) after one
 *   "started" event (and an event carrying the argument "event", when it is given), and keeps the session until it is
 *   stopped; a booth command (commandCode) also gets success; the service FRAME_SERVICE first streams frames
 *   through shared memory (event data 20001, frames, then 20003);
 * - invoke answers 1000 with the parameters it got; call() keeps the client's receiver ("connect") and each
 *   executor's topics ("subscribe"), and push() sends an event to the subscribers of a topic.
 * Whoever drives it can take its network down for some starts (networkDownFor) or keep it from answering
 * (setAnswering); every call it takes is written to calls().
 */
package standin;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;
import android.system.OsConstants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.IReceiver;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IInitCallback;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BPaaSServiceApp extends IBPaaSService2.Stub {
    public static final String PACKAGE = "com.alipay.zoloz.smile";
    public static final String ACTION = "com.alipay.iot.bpaas.api.BPaaSService2";
    public static final String SDK_VERSION = "3.0.4";
    /** The service that streams camera frames: args "w", "h" (NV21, format 0) and "frames". */
    public static final String FRAME_SERVICE = "BPaaSFaceSmileRegister2D";
    public static final String APP_NOT_DEPLOYED = "E60001";
    public static final String NO_SUCH_SESSION = "E60005";
    public static final String NETWORK_ERROR = "E60002";

    private final Set<String> apps;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> topicsByExecutor = new ConcurrentHashMap<>();
    private volatile IReceiver receiver;
    private volatile boolean answering = true;
    private final java.util.concurrent.atomic.AtomicInteger networkDownStarts = new java.util.concurrent.atomic.AtomicInteger();

    public BPaaSServiceApp(String... deployedAppIds) {
        apps = new HashSet<>(Arrays.asList(deployedAppIds));
    }

    /** The app's network is down for the next starts: each answers 1001 NETWORK_ERROR. */
    public void networkDownFor(int starts) {
        networkDownStarts.set(starts);
    }

    /** Whether the app answers at all; one that doesn't leaves the client to its timeout. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    public Set<String> openSessions() {
        return new HashSet<>(sessions.keySet());
    }

    @Override
    public Bundle call(Bundle args) {
        String method = args.getString("__method__");
        calls.add("call " + method);
        Bundle result = new Bundle();
        if ("connect".equals(method)) {
            receiver = IReceiver.Stub.asInterface(args.getBinder("__receiver__"));
        } else if ("subscribe".equals(method)) {
            Bundle extra = args.getBundle("__extra__");
            List<String> topics = new ArrayList<>();
            JSONArray infos = JSON.parseArray(extra.getString("subscribeInfo"));
            for (int i = 0; infos != null && i < infos.size(); i++) {
                topics.add(infos.getJSONObject(i).getString("topic"));
            }
            topicsByExecutor.put(args.getString("__appId__") + "/" + extra.getString("executor"), topics);
            result.putStringArrayList("topics", new ArrayList<>(topics));
        }
        return result;
    }

    /** Sends data on topic to the client when one of its executors subscribed it; returns whether it did. */
    public boolean push(String topic, String data, Bundle extra) {
        boolean subscribed = false;
        for (List<String> topics : topicsByExecutor.values()) {
            subscribed |= topics.contains(topic);
        }
        IReceiver target = receiver;
        if (!subscribed || target == null) {
            return false;
        }
        Bundle event = new Bundle();
        event.putInt("__type__", 4);
        event.putString("__topic__", topic);
        event.putString("__data__", data);
        event.putBundle("__extra__", extra);
        try {
            target.onReceive(event);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void init(final Bundle params, final IInitCallback callback) {
        final String appId = params.getString("appId");
        calls.add("init " + appId);
        answer(() -> {
            if (apps.contains(appId)) {
                callback.onSuccess();
            } else {
                callback.onFail(APP_NOT_DEPLOYED, "app not deployed: " + appId);
            }
        });
    }

    @Override
    public void initV2(Bundle params, final IServiceCallback callback) {
        final String appId = params.getString("appId");
        calls.add("initV2 " + appId);
        answer(() -> callback.onResponse(apps.contains(appId) ? new BPaaSResponse(1000, "SUCCESS", null, null)
            : new BPaaSResponse(1001, APP_NOT_DEPLOYED, null, null)));
    }

    @Override
    public void startService(final String appId, final String serviceCode, AppInfo appInfo, Bundle params,
                             final IServiceCallback callback) {
        final Bundle args = params.getBoolean("__large_data__") ? readLargeData(params) : params;
        Bundle extInfo = args.getBundle("__bpaas_extInfo");
        final String sessionId = extInfo != null ? extInfo.getString("bpaasSessionId") : null;
        calls.add("startService " + appId + " " + serviceCode + " " + sessionId);
        answer(() -> {
            if (!apps.contains(appId)) {
                callback.onResponse(new BPaaSResponse(1001, APP_NOT_DEPLOYED, null, null));
                return;
            }
            if (networkDownStarts.getAndDecrement() > 0) {
                callback.onResponse(new BPaaSResponse(1001, NETWORK_ERROR, null, null));
                return;
            }
            if (sessionId != null) {
                sessions.put(sessionId, serviceCode);
            }
            callback.onEvent(serviceCode, "started", null);
            if (args.containsKey("event")) {
                callback.onEvent(serviceCode, args.getString("event"), null);
            }
            if (FRAME_SERVICE.equals(serviceCode)) {
                streamFrames(serviceCode, args, callback);
            }
            Bundle result = new Bundle(args);
            result.remove("__bpaas_extInfo");
            if (args.containsKey("commandCode")) {
                result.putBoolean("success", true);
            }
            callback.onResponse(new BPaaSResponse(1000, "SUCCESS", result, null));
        });
    }

    @Override
    public void stopBPaaSService(final String appId, final String serviceCode, Bundle params, Bundle extInfo,
                                 final IServiceCallback callback) {
        final String sessionId = extInfo != null ? extInfo.getString("bpaasSessionId") : null;
        calls.add("stopBPaaSService " + appId + " " + serviceCode + " " + sessionId);
        answer(() -> {
            if (sessionId != null && sessions.remove(sessionId) != null) {
                callback.onEvent(serviceCode, "stopped", null);
                callback.onResponse(new BPaaSResponse(1000, "SUCCESS", null, null));
            } else {
                callback.onResponse(new BPaaSResponse(1001, NO_SUCH_SESSION, null, null));
            }
        });
    }

    @Override
    public void invoke(final String appId, final String componentId, AppInfo appInfo, Bundle params,
                       final IServiceCallback callback) {
        calls.add("invoke " + appId + " " + componentId + " commandCode=" + params.get("commandCode"));
        final Bundle result = new Bundle(params);
        result.remove("__bpaas_extInfo");
        answer(() -> callback.onResponse(apps.contains(appId) ? new BPaaSResponse(1000, "SUCCESS", result, null)
            : new BPaaSResponse(1001, APP_NOT_DEPLOYED, null, null)));
    }

    private interface Answer {
        void run() throws Exception;
    }

    private void answer(final Answer answer) {
        if (!answering) {
            return;
        }
        worker.execute(() -> {
            try {
                answer.run();
            } catch (Exception e) {
                calls.add("answer failed " + e);
            }
        });
    }

    /** The arguments the client put in shared memory because they were too large for a binder call. */
    private static Bundle readLargeData(Bundle params) {
        ParcelFileDescriptor pfd = params.getParcelable("__memory_file__");
        int size = params.getInt("__memory_file_size__");
        byte[] bytes = new byte[size];
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            in.getChannel().read(ByteBuffer.wrap(bytes), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, size);
            parcel.setDataPosition(0);
            return Bundle.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Writes "frames" NV21 frames of w x h into shared memory: byte 0 is the status (1 written, 3 being read,
     * 0 free), the frame follows; frame i is filled with the value i + 1.
     */
    private static void streamFrames(String serviceCode, Bundle args, IServiceCallback callback) throws Exception {
        int w = args.getInt("w");
        int h = args.getInt("h");
        int frames = args.getInt("frames");
        int len = w * h * 3 / 2;
        SharedMemory memory = SharedMemory.create("frames", len + 1);
        ByteBuffer buffer = memory.mapReadWrite();
        Bundle init = new Bundle();
        init.putParcelable("init", ParcelFileDescriptor.dup(memory.getFileDescriptor()));
        init.putInt("w", w);
        init.putInt("h", h);
        init.putInt("f", 0);
        init.putInt("r", 0);
        callback.onEvent(serviceCode, "20001", init);
        for (int i = 0; i < frames; i++) {
            long end = System.currentTimeMillis() + 5000;
            while (buffer.get(0) != 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            byte[] frame = new byte[len];
            Arrays.fill(frame, (byte) (i + 1));
            buffer.position(1);
            buffer.put(frame);
            buffer.put(0, (byte) 1);
        }
        long end = System.currentTimeMillis() + 5000;
        while (buffer.get(0) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        callback.onEvent(serviceCode, "20003", null);
        SharedMemory.unmap(buffer);
        memory.close();
    }
}
