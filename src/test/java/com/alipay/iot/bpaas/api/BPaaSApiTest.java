/*
 * Tests BPaaSApi from the client side against a BPaaSServiceApp installed on a Robolectric device.
 * A RemoteBinder handle lets a test kill the service or switch it with inProcess. Before each
 * test, freshProcess clears the client's static singletons and installs a new service app, so each
 * test starts from an unconnected client. Answers arrive asynchronously, so the init helper and
 * Recorder.await run the device through Device.idleUntil until a callback has fired. The tests
 * cover init and initV2 outcomes, service sessions and their events, oversized arguments, frame
 * streams, subscriptions, logging, and reconnection after the service process dies.
 */
package com.alipay.iot.bpaas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.remoteview.BPaaSVersion;
import com.alipay.iot.bpaas.api.remoteview.SubscribeManager;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.BPaaSServiceApp;
import support.Device;
import support.RemoteBinder;
import support.ShadowSharedMemoryFd;

/**
 * The ShadowSharedMemoryFd shadow is active for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSharedMemoryFd.class)
public class BPaaSApiTest {
    /**
     * The only app id the installed service app runs. Other ids get its not-deployed code.
     */
    public static final String APP_ID = "2021001100000001";

    /**
     * Records the calls and open sessions the tests assert on, and can be told to stop answering.
     */
    BPaaSServiceApp serviceApp = new BPaaSServiceApp(APP_ID);
    RemoteBinder binder;

    /**
     * These statics outlive a test, so each one is reset here: the API singleton, the subscription
     * manager's API and subscribers, the cached SDK version, the component manager and the task
     * executor.
     */
    @Before
    public void freshProcess() {
        BPaaSApi.sInstance = null;
        SubscribeManager.getInstance().setApi(null);
        SubscribeManager.getInstance().subscribers.clear();
        BPaaSVersion.sdkVersion = null;
        com.alipay.iot.bpaas.api.remoteview.ComponentManager.instance = null;
        // A response that went with the last test's main looper would hold the transaction pipeline.
        com.alipay.iot.bpaas.api.remoteview.TaskExecutor.INSTANCE = new com.alipay.iot.bpaas.api.remoteview.TaskExecutor();
        // Existing service apps for the action are removed first, so only this test's service app
        // answers a bind.
        Device.withoutServiceApps(BPaaSServiceApp.ACTION);
        binder = Device.installBPaaSServiceApp(serviceApp);
    }

    /** Inits the app and returns "success" or the fail code. */
    static String init(String appId, Bundle extInfo) {
        // The callback may run on another thread. A null value means no answer has arrived yet.
        AtomicReference<String> result = new AtomicReference<>();
        BPaaSApi.getInstance().init(Device.app(), appId, "1.0.0", extInfo, new BPaaSInitCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFail(String subCode) {
                result.set(subCode);
            }
        });
        // Runs the device for up to 20 seconds. If neither callback has fired by then, the test
        // fails.
        assertTrue("init answered", Device.idleUntil(() -> result.get() != null, 20_000));
        return result.get();
    }

    /** A BPaaSCallback that keeps what it hears. */
    static class Recorder implements BPaaSCallback {
        /**
         * Callbacks may come from other threads while the test thread reads these fields, so the
         * list is copy-on-write and the response is volatile.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile BPaaSResponse response;

        @Override
        public void onResponse(BPaaSResponse response) {
            // Only the last response is kept. await returns as soon as any response has been set.
            this.response = response;
        }

        @Override
        public void onEvent(String eventId, String data, Bundle extra) {
            // A null data string is recorded as text, so eventId "pay" with null data gives
            // "pay:null".
            events.add(eventId + ":" + data);
        }

        BPaaSResponse await() {
            assertTrue("response", Device.idleUntil(() -> response != null, 20_000));
            return response;
        }
    }

    @Test
    public void initSucceedsForAnAppTheServiceRuns() {
        assertEquals("success", init(APP_ID, new Bundle()));
        assertTrue(serviceApp.calls().contains("init " + APP_ID));
    }

    @Test
    public void initFailsWithTheServicesCodeEmptyAppIdAndSilence() {
        // An unknown app id returns the service's own code. An empty id returns E69003 without
        // reaching a deployed app, as the logger test also shows.
        assertEquals(BPaaSServiceApp.APP_NOT_DEPLOYED, init("2021009999999999", new Bundle()));
        assertEquals("E69003", init("", new Bundle()));
        // With the service silent, the 500 ms IPC timeout set in extInfo makes init fail with
        // E69007 well within the helper's 20-second wait.
        serviceApp.setAnswering(false);
        Bundle extInfo = new Bundle();
        extInfo.putLong(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT, 500L);
        assertEquals("E69007", init(APP_ID, extInfo));
    }

    @Test
    public void initV2AnswersWithTheServicesResponse() {
        Recorder recorder = new Recorder();
        // initV2 answers through a BPaaSCallback rather than a BPaaSInitCallback, so success and
        // failure are both read from the response's code and sub code.
        BPaaSApi.getInstance().initV2(Device.app(), APP_ID, "1.0.0", new Bundle(), recorder);
        assertEquals(1000, recorder.await().getCode());

        Recorder notDeployed = new Recorder();
        BPaaSApi.getInstance().initV2(Device.app(), "2021009999999999", "1.0.0", new Bundle(), notDeployed);
        assertEquals(BPaaSServiceApp.APP_NOT_DEPLOYED, notDeployed.await().getSubCode());
        // A failing initV2 still reaches the service, which records the call.
        assertTrue(serviceApp.calls().contains("initV2 2021009999999999"));
    }

    @Test
    public void startServiceGivesSessionEventsThenTheServicesResult() {
        Recorder beforeInit = new Recorder();
        // A service call before any init gets E69009 without a session.
        BPaaSApi.getInstance().startBPaaSService(APP_ID, "pay", new Bundle(), beforeInit);
        assertEquals("E69009", beforeInit.await().getSubCode());

        assertEquals("success", init(APP_ID, new Bundle()));
        Bundle args = new Bundle();
        args.putString("amount", "0.01");
        Recorder recorder = new Recorder();
        // The call returns a session id at once, and the response follows later.
        String sessionId = BPaaSApi.getInstance().startBPaaSService(APP_ID, "pay", args, recorder);
        assertFalse(sessionId.isEmpty());
        BPaaSResponse response = recorder.await();
        assertEquals(1000, response.getCode());
        assertEquals("0.01", response.getResult().getString("amount"));
        assertTrue(recorder.events.contains("pay:started"));
        // The session stays open at the service after the response.
        assertTrue(serviceApp.openSessions().contains(sessionId));

        Map<String, Object> map = new HashMap<>();
        map.put("amount", "0.02");
        Recorder mapForm = new Recorder();
        // The Map form of startBPaaSService must give the same result as the Bundle form.
        BPaaSApi.getInstance().startBPaaSService(APP_ID, "pay", map, mapForm);
        assertEquals("0.02", mapForm.await().getResult().getString("amount"));

        // An event without data reaches the caller as it is.
        Bundle withEvent = new Bundle();
        // The key is present with a null value, which the service answers with an event that has
        // no data.
        withEvent.putString("event", null);
        Recorder nullData = new Recorder();
        BPaaSApi.getInstance().startBPaaSService(APP_ID, "pay", withEvent, nullData);
        assertEquals(1000, nullData.await().getCode());
        assertTrue(nullData.events.contains("pay:null"));
    }

    @Test
    public void startAndInitInitsFirstWhenNeeded() {
        Bundle args = new Bundle();
        args.putString("amount", "0.03");
        Recorder recorder = new Recorder();
        BPaaSApi.getInstance().startAndInitBPaaSService(Device.app(), APP_ID, "1.0.0", "pay", args, recorder);
        assertEquals("0.03", recorder.await().getResult().getString("amount"));
        assertTrue(serviceApp.calls().contains("init " + APP_ID));
    }

    @Test
    public void argumentsTooLargeForABinderCallGoThroughSharedMemory() {
        // The test is switched with inProcess before init, so it runs against an in-process
        // service.
        binder.inProcess();
        assertEquals("success", init(APP_ID, new Bundle()));
        // The argument is 1024 bytes over the transaction limit. Its last byte is set to 7 so that
        // a truncated copy would fail the tail check.
        byte[] picture = new byte[RemoteBinder.TRANSACTION_LIMIT + 1024];
        picture[picture.length - 1] = 7;
        Bundle args = new Bundle();
        args.putByteArray("picture", picture);
        Recorder recorder = new Recorder();
        BPaaSApi.getInstance().startBPaaSService(APP_ID, "upload", args, recorder);
        byte[] received = recorder.await().getResult().getByteArray("picture");
        // Both the full length and the last byte must survive the round trip.
        assertEquals(picture.length, received.length);
        assertEquals(7, received[received.length - 1]);
    }

    @Test
    public void aFrameStreamDeliversEachFrame() {
        assertEquals("success", init(APP_ID, new Bundle()));
        Bundle args = new Bundle();
        // The request is a 4 by 4 stream of 3 frames.
        args.putInt("w", 4);
        args.putInt("h", 4);
        args.putInt("frames", 3);
        Recorder recorder = new Recorder();
        BPaaSApi.getInstance().startBPaaSService(APP_ID, BPaaSServiceApp.FRAME_SERVICE, args, recorder);
        assertEquals(1000, recorder.await().getCode());
        String channel = BPaaSServiceApp.FRAME_SERVICE;
        assertTrue(recorder.events.contains(channel + ":10001"));
        // Exactly as many 10002 events as frames requested are expected, here 3, with one 10001
        // and one 10004 alongside them.
        assertEquals(3, recorder.events.stream().filter((channel + ":10002")::equals).count());
        assertTrue(recorder.events.contains(channel + ":10004"));
    }

    @Test
    public void stopEndsTheSessionAndInvokeNeedsOne() {
        assertEquals("success", init(APP_ID, new Bundle()));
        Recorder started = new Recorder();
        String sessionId = BPaaSApi.getInstance().startBPaaSService(APP_ID, "pay", new Bundle(), started);
        started.await();

        Recorder stopped = new Recorder();
        // stopBPaaSService takes the session id that startBPaaSService returned.
        BPaaSApi.getInstance().stopBPaaSService(APP_ID, "pay", new Bundle(), sessionId, stopped);
        assertEquals(1000, stopped.await().getCode());
        assertFalse(serviceApp.openSessions().contains(sessionId));
        // The stopped event may arrive after the stop response, so the test waits for it
        // separately.
        assertTrue(Device.idleUntil(() -> stopped.events.contains("pay:stopped"), 5_000));

        Recorder noSession = new Recorder();
        // invoke with an empty session id fails with E69016.
        BPaaSApi.getInstance().invoke(APP_ID, "print", new HashMap<>(), "", noSession);
        assertEquals("E69016", noSession.await().getSubCode());
        Map<String, Object> params = new HashMap<>();
        params.put("text", "hello");
        Recorder invoked = new Recorder();
        // invoke with the id of the already-stopped session still gets an answer that echoes its
        // params.
        BPaaSApi.getInstance().invoke(APP_ID, "print", params, sessionId, invoked);
        assertEquals("hello", invoked.await().getResult().getString("text"));
    }

    @Test
    public void subscribedEventsArriveUntilUnsubscribed() {
        assertEquals("success", init(APP_ID, new Bundle()));
        List<String> received = new CopyOnWriteArrayList<>();
        BPaaSApi.getInstance().subscribe(APP_ID, "NFC_CASHIER_EVENT", null, (topic, data, extra) -> received.add(data));
        // push is retried until it succeeds, since the subscription reaches the service
        // asynchronously.
        assertTrue(Device.idleUntil(() -> serviceApp.push("NFC_CASHIER_EVENT", "card-1", null), 5_000));
        assertTrue(Device.idleUntil(() -> received.contains("card-1"), 5_000));

        BPaaSApi.getInstance().unsubscribe(APP_ID, "NFC_CASHIER_EVENT");
        // push is retried until it reports false, which is when the unsubscribe has taken effect
        // at the service. Only then is card-2 checked for absence.
        assertTrue(Device.idleUntil(() -> !serviceApp.push("NFC_CASHIER_EVENT", "card-2", null), 5_000));
        assertFalse(received.contains("card-2"));
    }

    @Test
    public void theCallersLoggerGetsTheClientsLogs() {
        List<String> logs = new CopyOnWriteArrayList<>();
        // Every level goes into one list. The logger is static, so the finally block clears it and
        // later tests do not log here.
        BPaaSApi.setLogger(new com.alipay.iot.bpaas.api.log.Logger() {
            int keep(String tag, String msg) {
                logs.add(tag + " " + msg);
                return 0;
            }

            public int debug(String tag, String msg) {
                return keep(tag, msg);
            }

            public int info(String tag, String msg) {
                return keep(tag, msg);
            }

            public int verbose(String tag, String msg) {
                return keep(tag, msg);
            }

            public int warn(String tag, String msg) {
                return keep(tag, msg);
            }

            public int error(String tag, String msg) {
                return keep(tag, msg);
            }
        });
        try {
            // An empty app id makes init log this message through the caller's logger with the
            // BpaaS_BPaaSApi tag.
            init("", new Bundle());
            assertTrue(logs.contains("BpaaS_BPaaSApi context appId and appVersion can not be null!!"));
        } finally {
            BPaaSApi.setLogger(null);
        }
    }

    @Test
    public void listenersHearConnectAndDeathAndTheClientReconnects() {
        List<String> heard = new CopyOnWriteArrayList<>();
        IpcListener listener = new IpcListener() {
            @Override
            public void onConnected(IpcChannel channel) {
                heard.add("connected");
            }

            @Override
            public void onDisconnected(IpcChannel channel) {
                heard.add("disconnected");
            }

            @Override
            public void onConnectionFailed(IpcChannel channel) {
                heard.add("failed");
            }
        };
        // A null init callback is allowed here, and the listener reports the connection instead.
        BPaaSApi.getInstance().init(Device.app(), APP_ID, "1.0.0", new Bundle(), null);
        BPaaSApi.getInstance().addIpcListener(listener);
        assertTrue(Device.idleUntil(() -> heard.contains("connected"), 10_000));
        List<String> received = new CopyOnWriteArrayList<>();
        // The subscription is made before the restart and is never renewed afterwards.
        BPaaSApi.getInstance().subscribe(APP_ID, "NFC_CASHIER_EVENT", null, (topic, data, extra) -> received.add(data));

        // The service app's process dies and the system starts it again: a new bind gets the new process.
        RemoteBinder restarted = Device.installBPaaSServiceApp(serviceApp);
        // The replacement service app was installed before this kill, so the client's rebind finds
        // the restarted service.
        binder.kill();
        assertTrue(Device.idleUntil(() -> heard.contains("disconnected"), 5_000));
        // A connected event must follow the first disconnected one, which shows that the client
        // reconnected on its own.
        assertTrue(Device.idleUntil(() -> heard.lastIndexOf("connected") > heard.indexOf("disconnected"), 10_000));
        // Events pushed after the restart reach the subscriber made before it, without a new
        // subscribe call.
        assertTrue(Device.idleUntil(() -> serviceApp.push("NFC_CASHIER_EVENT", "after-restart", null), 5_000));
        assertTrue(Device.idleUntil(() -> received.contains("after-restart"), 5_000));
        assertNotNull(restarted);

        BPaaSApi.getInstance().removeIpcListener(listener);
        int size = heard.size();
        // With the listener removed, a second death must add nothing to heard.
        restarted.kill();
        // The condition never holds, so this just runs the device for 500 ms to give any late
        // callback time to arrive.
        Device.idleUntil(() -> false, 500);
        assertEquals(size, heard.size());
    }
}
