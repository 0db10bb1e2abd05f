/*
 * ZolozImplTest drives ZolozImpl's public client calls under Robolectric against a SmileServiceApp
 * and a ScanServiceApp that Device installs on the test device. Before each test, setUp installs
 * both apps and builds a new ZolozImpl, so no client or service state carries over between tests.
 * Each test makes a call, waits with Device.idleUntil until a callback or the service's recorded
 * calls show its effect, and then asserts on the responses, on the strings in smile.calls() or on
 * the service's own state. The Responses helper keeps feature responses in arrival order so a test
 * can wait for the nth one. The @Config line registers ShadowSharedMemoryFd as a Robolectric
 * shadow for every test here.
 */
package com.alipay.zoloz.smile2pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.iot.bpaas.api.remoteview.CameraParams;
import com.alipay.zoloz.scan2pay.ScanCallback;
import com.alipay.zoloz.scan2pay.ZolozScan;
import com.alipay.zoloz.smile2pay.booth.BoothCallback;
import com.alipay.zoloz.smile2pay.booth.BoothMetaInfoCallback;
import com.alipay.zoloz.smile2pay.booth.BoothView;
import com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback;
import com.alipay.zoloz.smile2pay.detect.DetectCallback;
import com.alipay.zoloz.smile2pay.detect.FaceAttr;
import com.alipay.zoloz.smile2pay.event.SmileEvent;
import com.alipay.zoloz.smile2pay.feature.FaceFeature;
import com.alipay.zoloz.smile2pay.feature.FeatureCallback;
import com.alipay.zoloz.smile2pay.feature.FeatureListInfo;
import com.alipay.zoloz.smile2pay.general.GeneralCallback;
import com.alipay.zoloz.smile2pay.general.GeneralResponse;
import com.alipay.zoloz.smile2pay.internal.ZCodeConstants;
import com.alipay.zoloz.smile2pay.internal.ZolozImpl;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import com.alipay.zoloz.smile2pay.verify.VerifyCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.ScanServiceApp;
import standin.SmileServiceApp;
import support.Device;
import support.RemoteBinder;
import support.ShadowSharedMemoryFd;

/** The face-pay client's jobs on a ZolozImpl, against the smile and scan service apps' stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSharedMemoryFd.class)
public class ZolozImplTest {
    /**
     * The serial given here reappears in the booth meta info, which the last part of the booth
     * test expects to contain "sn":"SN0001".
     */
    SmileServiceApp smile = new SmileServiceApp("SN0001");
    ScanServiceApp scan = new ScanServiceApp();
    /**
     * Set by setUp from installSmileApp; the feature and camera tests call inProcess() on it
     * before their first call.
     */
    RemoteBinder binder;
    ZolozImpl zoloz;

    @Before
    public void setUp() {
        // Runs before installSmileApp, so each test installs its apps onto a device with nothing
        // left under either action.
        Device.withoutServiceApps(SmileServiceApp.ACTION, ScanServiceApp.ACTION);
        binder = Device.installSmileApp(smile, scan);
        // The client is built only after both apps are installed.
        zoloz = new ZolozImpl(Device.app());
    }

    /**
     * Takes alternating keys and values: map("width", 4, "height", 4) gives {width=4, height=4}.
     * An odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1], a non-String key
     * throws ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Also collects responses from other callback types: the feature test forwards an
     * InstallCallback's responses into the same instance.
     */
    static class Responses extends FeatureCallback {
        /**
         * A CopyOnWriteArrayList lets a callback add from one thread while the waiting lambda
         * reads size() from another.
         */
        final List<Smile2PayResponse> responses = new CopyOnWriteArrayList<>();

        @Override
        public void onResponse(Smile2PayResponse response) {
            responses.add(response);
        }

        /**
         * The count is 1-based: await(3) waits until at least three responses arrived and returns
         * the third, even if more came since. If the limit passes first, the assertion fails with
         * the message "response 3".
         */
        Smile2PayResponse await(int count) {
            assertTrue("response " + count, Device.idleUntil(() -> responses.size() >= count, 20_000));
            return responses.get(count - 1);
        }
    }

    /**
     * Before install, getMetaInfo answers through errInfo with subCode GET_METAINFO_ERROR; after
     * install it answers with the merchant data as JSON.
     */
    @Test
    public void connectInstallAndMetaInfo() {
        List<Boolean> connected = new CopyOnWriteArrayList<>();
        zoloz.setConnectCallback((isConnected, name) -> connected.add(isConnected));
        AtomicReference<Object> answer = new AtomicReference<>();
        // Stores whichever argument is non-null, metaInfo first, so one reference holds either the
        // success string or the error map.
        zoloz.getMetaInfo(new HashMap<>(), (metaInfo, errInfo) -> answer.set(metaInfo != null ? metaInfo : errInfo));
        assertTrue(Device.idleUntil(() -> answer.get() != null, 20_000));
        assertEquals(ZCodeConstants.GET_METAINFO_ERROR, ((Map<?, ?>) answer.get()).get("subCode"));
        // Exactly one connect event, and it reports true: the first call connected once and never
        // reported a disconnect.
        assertEquals(Arrays.asList(true), connected);

        zoloz.install(map("merchantId", "M001"));
        // Cleared so the next wait ends on the new answer instead of the earlier error map.
        answer.set(null);
        zoloz.getMetaInfo(map("merchantId", "M001"), (metaInfo, errInfo) -> answer.set(metaInfo != null ? metaInfo : errInfo));
        assertTrue(Device.idleUntil(() -> answer.get() != null, 20_000));
        assertEquals("{\"merchantId\":\"M001\"}", answer.get());
        assertTrue(smile.calls().contains("install {merchantId=M001}"));
    }

    @Test
    public void verifyInItsThreeFormsAndSpeedyVerify() {
        Responses cloud = new Responses();
        // A non-empty zimId with null params; the service records it with verifyMode=0.
        zoloz.verify("zim-1", null, cloud);
        // completeVerify is the wait condition itself, so it is retried until it returns true.
        // With true the client gets code 1000; with false, as below, the local verify gets subCode
        // Z1001.
        assertTrue(Device.idleUntil(() -> smile.completeVerify(true), 20_000));
        assertEquals(1000, cloud.await(1).code);
        assertTrue(smile.calls().contains("verify zim-1 verifyMode=0 zimMode=null"));

        Responses local = new Responses();
        zoloz.verify(null, local);
        assertTrue(Device.idleUntil(() -> smile.completeVerify(false), 20_000));
        assertEquals("Z1001", local.await(1).getSubCode());

        Responses prepared = new Responses();
        // An empty zimId with prepareZimIdEnabled makes the service see
        // ZolozImpl.ZIM_ID_PREPARE_VERIFY as the id.
        zoloz.verify("", map("prepareZimIdEnabled", true, "verifyInitConfig", "{\"merchantId\":\"M2\"}"), prepared);
        assertTrue(Device.idleUntil(() -> smile.completeVerify(true), 20_000));
        assertEquals(1000, prepared.await(1).code);
        assertTrue(smile.calls().contains("verify " + ZolozImpl.ZIM_ID_PREPARE_VERIFY + " verifyMode=0 zimMode=null"));

        Responses speedy = new Responses();
        zoloz.speedyVerify(null, speedy);
        assertTrue(Device.idleUntil(() -> smile.completeVerify(true), 20_000));
        assertEquals(1000, speedy.await(1).code);
        // Unlike the other three forms, speedyVerify sends no verifyMode and sets zimMode to lite.
        assertTrue(smile.calls().contains("verify " + ZolozImpl.ZIM_ID_SPEEDY_VERIFY + " verifyMode=null zimMode=lite"));
    }

    @Test
    public void detectReportsTheFaceWithItsAvatarAndCommandsReachTheService() {
        List<String> heard = new CopyOnWriteArrayList<>();
        zoloz.detect("zim-9", null, new DetectCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                heard.add("error " + errorCode);
            }

            @Override
            public void onFaceDetect(boolean hasFace, boolean borderHit, Map<String, Object> extInfo) {
                // Records whether the avatar under the inherited KEY_AVATAR key is a Bitmap; the
                // expected "face true true" needs both a face and a Bitmap.
                heard.add("face " + hasFace + " " + (extInfo.get(KEY_AVATAR) instanceof Bitmap));
            }

            @Override
            public void onFaceTrack(List<FaceAttr> faceAttrs, Map<String, Object> extinfo) {
                heard.add("track " + faceAttrs.size());
            }

            @Override
            public void onTriggerEvent(int eventCode, boolean eventAlert, Map<String, Object> extInfo) {
                heard.add("trigger " + eventCode);
            }

            @Override
            public void onFaceVerify(Smile2PayResponse response) {
                heard.add("verify " + response.code);
            }
        });
        // Waits for exactly four entries; the next line then fixes their order as face, track,
        // trigger, verify, with no error entry.
        assertTrue(Device.idleUntil(() -> heard.size() == 4, 20_000));
        assertEquals(Arrays.asList("face true true", "track 1", "trigger 0", "verify 1000"), heard);

        zoloz.command(map("commandCode", 5));
        // The commandCode value reaches the service as "command 5".
        assertTrue(Device.idleUntil(() -> smile.calls().contains("command 5"), 5_000));
    }

    @Test
    public void theFeatureStoreThroughSharedMemory() {
        binder.inProcess();
        Responses store = new Responses();
        // Two faces are loaded in order; smile.faces("shop") then lists their ids in the same
        // order.
        List<FaceFeature> faces = Arrays.asList(new FaceFeature("u1", new byte[]{1}), new FaceFeature("u2", new byte[]{2}));
        FeatureListInfo list = new FeatureListInfo(faces, null, null);
        zoloz.loadFeature("shop", list, store);
        assertEquals(1000, store.await(1).code);
        assertEquals(Arrays.asList("u1", "u2"), smile.faces("shop"));

        zoloz.insertFeature("shop", new FeatureListInfo(Arrays.asList(new FaceFeature("u3", new byte[]{3})), null, null), store);
        // Used only as a barrier: the insert must be answered before the remove starts. Starting
        // from [u1, u2], inserting u3 and removing u1 leaves [u2, u3].
        store.await(2);
        zoloz.removeFeature("shop", Arrays.asList("u1"), store);
        store.await(3);
        assertEquals(Arrays.asList("u2", "u3"), smile.faces("shop"));
        // The order is held apart from the face list and is read back through featureOrder(), not
        // faces().
        zoloz.setFeatureOrder(Arrays.asList("u3", "u2"), store);
        store.await(4);
        assertEquals(Arrays.asList("u3", "u2"), smile.featureOrder());
        // An operation that starts while the last one's response is still handled gets its own response.
        Responses chained = new Responses();
        // The outer callback starts a second setFeatureOrder and then blocks until the service has
        // recorded "setFeatureOrder [u3, u2]" twice, once from the earlier call and once from the
        // nested one. So the nested call must reach the service while the outer callback is still
        // running.
        zoloz.setFeatureOrder(Arrays.asList("u2", "u3"), new FeatureCallback() {
            @Override
            public void onResponse(Smile2PayResponse response) {
                zoloz.setFeatureOrder(Arrays.asList("u3", "u2"), chained);
                // The loop gives up after 5_000 ms even if the second call is never recorded; in
                // that case chained.await(1) is what fails.
                long end = System.currentTimeMillis() + 5_000;
                while (smile.calls().stream().filter("setFeatureOrder [u3, u2]"::equals).count() < 2
                    && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
            }
        });
        assertEquals(1000, chained.await(1).code);
        zoloz.releaseFeature("shop", store);
        store.await(5);
        // releaseFeature empties the group that loadFeature and insertFeature filled.
        assertTrue(smile.faces("shop").isEmpty());

        InstallCallback install = new InstallCallback() {
            @Override
            public void onResponse(Smile2PayResponse response) {
                // Forwarding into store makes register's answer the sixth response in the shared
                // list.
                store.onResponse(response);
            }
        };
        zoloz.register(map("uid", "u9"), install);
        assertEquals(1000, store.await(6).code);
        // Registering uid u9 makes the service record a loadFeature call with nothing after the
        // space.
        assertTrue(smile.calls().contains("loadFeature "));
    }

    @Test
    public void cameraPreviewGivesFramesUntilUnregistered() {
        binder.inProcess();
        List<String> heard = new CopyOnWriteArrayList<>();
        CameraPreviewCallback preview = new CameraPreviewCallback() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extInfo) {
                heard.add("error " + code + " " + msg);
            }

            @Override
            public void onCameraInit(CameraParams params, Map<String, Object> extInfo) {
                heard.add("init " + params.getWidth() + "x" + params.getHeight());
            }

            @Override
            public void onPreviewFrame(byte[] frame) {
                heard.add("frame " + frame.length);
            }

            @Override
            public void onCameraRelease(Map<String, Object> extInfo) {
                heard.add("release");
            }
        };
        // For the 4 by 4 parameters, each frame is expected to be 24 bytes long; the wait needs at
        // least three of them.
        zoloz.register(0, map("width", 4, "height", 4), preview);
        assertTrue(Device.idleUntil(() -> heard.stream().filter("frame 24"::equals).count() >= 3, 20_000));
        // The first entry must be the init report, so onCameraInit comes before any frame.
        assertEquals("init 4x4", heard.get(0));
        zoloz.unregister(preview);
        // Checked without waiting: by the time unregister returns, the release callback has run
        // and the service has recorded releaseCamera -1.
        assertTrue(heard.contains("release"));
        assertTrue(smile.calls().contains("releaseCamera -1"));
    }

    @Test
    public void scannedCodesReachTheScanCallbackUntilUnregistered() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onEvent(String code, String msg) {
                heard.add("event " + code);
            }

            @Override
            public void onResult(String qrCode, String extInfo) {
                heard.add("code " + qrCode);
            }
        };
        // Two registers in a row: each sends its own options.
        zoloz.register(map("scene", "first"), callback);
        zoloz.register(map("scene", "second"), callback);
        assertTrue(Device.idleUntil(() -> scan.registrations().size() == 2, 20_000));
        assertEquals("first", scan.registrations().get(0).get("scene"));
        assertEquals("second", scan.registrations().get(1).get("scene"));
        // A result above zero means the service handed the code to at least one client. While scan
        // throws, delivered returns -1, so the wait keeps retrying.
        assertTrue(Device.idleUntil(() -> delivered(scan, "281234567890") > 0, 20_000));
        assertTrue(Device.idleUntil(() -> heard.contains("code 281234567890"), 5_000));

        // The scan service's process restarts: the client binds again and registers with the new one.
        ScanServiceApp restarted = new ScanServiceApp();
        // The new app is installed under the same package and action before the disconnect, so the
        // client's rebind reaches it.
        Device.installService(SmileServiceApp.PACKAGE, ScanServiceApp.ACTION, new RemoteBinder(restarted));
        // The bound connections are copied first, so the loop does not walk the live collection
        // while a disconnect handler may bind again. Only ZolozScan.ScanServiceConnection
        // instances are told the service went away.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(Device.app()).getBoundServiceConnections())) {
            if (connection instanceof ZolozScan.ScanServiceConnection) {
                connection.onServiceDisconnected(new ComponentName(SmileServiceApp.PACKAGE, "scan"));
            }
        }
        assertTrue(Device.idleUntil(() -> delivered(restarted, "285555") > 0, 10_000));
        assertTrue(Device.idleUntil(() -> heard.contains("code 285555"), 5_000));
        // The restarted service gets the latest options, "second", not the first registration's.
        assertEquals("second", restarted.registrations().get(0).get("scene"));
        zoloz.unregister(callback);
        // After unregister the service is still reachable but reaches no client, so the count
        // falls to exactly 0 rather than -1.
        assertTrue(Device.idleUntil(() -> delivered(restarted, "289999") == 0, 5_000));
    }

    /** How many clients the scan service handed the code to, or -1 while it can't hand it on. */
    private static int delivered(ScanServiceApp app, String code) {
        try {
            return app.scan(code);
        } catch (Exception e) {
            // Mapping any failure to -1 keeps the "> 0" waits false and stays distinct from the
            // "== 0" check after unregister.
            return -1;
        }
    }

    @Test
    public void theBoothViewIsAddedAndItsCommandsReachTheService() {
        // The activity is built and set up by Robolectric, and root becomes its content view,
        // giving boothCreate a parent to add its view to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AtomicReference<BoothView> view = new AtomicReference<>();
        BoothCallback callback = new BoothCallback() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void setBoothView(BoothView boothView) {
                // The base class is called first so its own handling of the view still runs before
                // the test keeps a reference to it.
                super.setBoothView(boothView);
                view.set(boothView);
            }
        };
        zoloz.boothCreate(root, new ViewGroup.LayoutParams(100, 100), map("contentData", "{\"ad\":1}"), callback);
        // Both conditions are needed: the callback handed over a BoothView and that view was added
        // to root as its only child.
        assertTrue(Device.idleUntil(() -> view.get() != null && root.getChildCount() == 1, 20_000));
        assertTrue(Device.idleUntil(() -> smile.calls().contains("boothInvoke 1000"), 5_000));
        zoloz.boothResume(new HashMap<>());
        zoloz.boothPause(new HashMap<>());
        zoloz.boothDestroy(new HashMap<>());
        assertTrue(Device.idleUntil(() -> root.getChildCount() == 0, 5_000));
        // containsAll checks that all four invoke codes were recorded, but not their order.
        assertTrue(smile.calls().containsAll(Arrays.asList("boothInvoke 0", "boothInvoke 1", "boothInvoke 2",
            "boothInvoke 3")));

        AtomicReference<String> meta = new AtomicReference<>();
        zoloz.getBoothMetaInfo(new HashMap<>(), new BoothMetaInfoCallback() {
            @Override
            public void error(int code, String msg) {
                meta.set("error " + code);
            }

            @Override
            public void metaInfo(String metaInfo, Map<String, Object> extInfo) {
                meta.set(metaInfo);
            }
        });
        assertTrue(Device.idleUntil(() -> meta.get() != null, 5_000));
        // Only the sn field is checked, and its value matches the serial passed to the
        // SmileServiceApp constructor.
        assertTrue(meta.get().contains("\"sn\":\"SN0001\""));
    }

    @Test
    public void callCancelAndQueries() {
        List<String> heard = new CopyOnWriteArrayList<>();
        GeneralCallback general = new GeneralCallback() {
            @Override
            public void onResponse(GeneralResponse response) {
                heard.add(response.msg);
            }
        };
        // Each response's msg names the overload used: the int form reaches the service as "call
        // 7", the String form below as "callV2 pay"; cancel follows the same pattern.
        zoloz.call(7, map("a", 1), general);
        assertTrue(Device.idleUntil(() -> heard.contains("call 7"), 20_000));
        zoloz.call("pay", map("a", 1), general);
        assertTrue(Device.idleUntil(() -> heard.contains("callV2 pay"), 5_000));
        zoloz.cancel(7, null, general);
        assertTrue(Device.idleUntil(() -> heard.contains("cancel 7"), 5_000));
        zoloz.cancel("pay", null, general);
        assertTrue(Device.idleUntil(() -> heard.contains("cancelV2 pay"), 5_000));

        AtomicReference<Map> queried = new AtomicReference<>();
        zoloz.query(3, map("q", "x"), new QueryCallback() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onQuery(Map result) {
                queried.set(result);
            }
        });
        assertTrue(Device.idleUntil(() -> queried.get() != null, 5_000));
        // The query result echoes the int action passed in, 3.
        assertEquals(3, queried.get().get("action"));
        assertEquals(Boolean.TRUE, zoloz.querySync(map("q", "y")).get("synced"));
        // A querySync with querySyncType querySmileFeature returns the list under smileFeature;
        // without it, the result carries synced=true.
        assertEquals(Arrays.asList("faceVerify", "qrScan"),
            zoloz.querySync(map("querySyncType", "querySmileFeature")).get("smileFeature"));
    }

    @Test
    public void pushedEventsReachTheRegisteredCallbacksAndLogsTheLogger() throws Exception {
        List<String> logs = new CopyOnWriteArrayList<>();
        // The logger is static, so it is reset to null in finally to keep it from reaching later
        // tests in the same JVM.
        ZolozImpl.setLogger((priority, tag, msg, tr) -> logs.add(tag + " " + msg));
        try {
            List<String> heard = new CopyOnWriteArrayList<>();
            zoloz.register(event -> heard.add("smile " + event.status));
            zoloz.registerOperationEvent(event -> heard.add("operation " + event.status));
            // Events are pushed only after the operation registration, tagged with this app's
            // package name, has reached the service.
            assertTrue(Device.idleUntil(() -> smile.calls().contains("registerOperation " + Device.app().getPackageName()),
                20_000));
            smile.pushEvent(new SmileEvent(SmileEvent.STATUS_QR_CODE, "0", "scanned"));
            smile.pushOperation(new SmileEvent(SmileEvent.OPERATION_ACTION, "1", "tap"));
            // Asserted with no wait: both pushes reached their callbacks before pushEvent and
            // pushOperation returned.
            assertEquals(Arrays.asList("smile QrCode", "operation OP_Action"), heard);
            assertTrue(logs.stream().anyMatch(l -> l.startsWith(ZolozImpl.TAG + " bindService")));
        } finally {
            ZolozImpl.setLogger(null);
        }
    }
}
