/*
 * Checks single rules of the BPaaS client under Robolectric, with a shadow for shared-memory
 * descriptors: how init picks its IPC timeout, the version gates, which backend init installs, how
 * often a failed network call is tried, the transaction queue of TaskExecutor, channel teardown,
 * repeated frame reads, unsubscription and the bundle check in local mode. Each test starts from
 * freshProcess and with serviceApp on the device, set up by setUp; a test that needs another
 * package installs it itself. Asynchronous results are polled with Device.idleUntil and a time
 * limit. Only where a test must prove that nothing ran does it sleep a fixed time.
 */
package com.alipay.iot.bpaas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;

import com.alipay.iot.bpaas.api.BPaaSApiTest.Recorder;
import com.alipay.iot.bpaas.api.remoteview.AbcpIpcChannel;
import com.alipay.iot.bpaas.api.remoteview.BPaaSRemoteApi;
import com.alipay.iot.bpaas.api.remoteview.BPaaSVersion;
import com.alipay.iot.bpaas.api.remoteview.IpcFuture;
import com.alipay.iot.bpaas.api.remoteview.IpcCallRequest;
import com.alipay.iot.bpaas.api.remoteview.LargeChannel;
import com.alipay.iot.bpaas.api.remoteview.LocalApi;
import com.alipay.iot.bpaas.api.remoteview.SubscribeManager;
import com.alipay.iot.bpaas.api.remoteview.TaskExecutor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.BPaaSServiceApp;
import support.Device;
import support.ShadowSharedMemoryFd;

/**
 * The rules the BPaaS jobs rest on: timeouts, version gates, the backend choice, retries, the transaction pipeline, the
 * channel's binding, frame reads, subscriptions and the bundle check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSharedMemoryFd.class)
public class BPaaSRulesTest {
    /**
     * One service app per test instance; its setters (answering, network outages) shape what the
     * client sees, and setUp installs it before each test.
     */
    BPaaSServiceApp serviceApp = new BPaaSServiceApp(BPaaSApiTest.APP_ID);

    @Before
    public void setUp() {
        // The reset runs first and the install second, so the install is not undone by the reset.
        new BPaaSApiTest().freshProcess();
        Device.installBPaaSServiceApp(serviceApp);
    }

    @Test
    public void theIpcTimeoutGoesBeforeTheTimeoutKey() {
        // With the service not answering, init can only end by timing out, so the elapsed time
        // shows which timeout it used.
        serviceApp.setAnswering(false);
        Bundle extInfo = new Bundle();
        // The IPC timeout is given as a string and the ext timeout as a long; both are set so the
        // test shows which one init obeys.
        extInfo.putString(BPaaSApi.KEY_BPAAS_IPC_TIME_OUT, "300");
        extInfo.putLong(BPaaSApi.KEY_EXT_TIME_OUT, 60_000L);
        long start = System.currentTimeMillis();
        assertEquals("E69007", BPaaSApiTest.init(BPaaSApiTest.APP_ID, extInfo));
        // Ten seconds is far below the 60_000 ms of KEY_EXT_TIME_OUT, so passing proves the 300
        // value under the IPC key was the one used.
        assertTrue(System.currentTimeMillis() - start < 10_000);
        // getLong reads the string "300" back as the Long 300, so a numeric string under this key
        // counts as a number.
        assertEquals(Long.valueOf(300L), BPaaSApi.getLong(extInfo, BPaaSApi.KEY_BPAAS_IPC_TIME_OUT));
    }

    @Test
    public void versionGates() {
        // sdkVersion is a static that the gates read: "3.0.3" passes the 3.0.1 and 3.0.3 gates but
        // not 3.0.4, and null fails even the lowest one.
        BPaaSVersion.sdkVersion = "3.0.3";
        assertTrue(BPaaSVersion.isAtLeast301());
        assertTrue(BPaaSVersion.isAtLeast303());
        assertFalse(BPaaSVersion.isAtLeast304());
        BPaaSVersion.sdkVersion = null;
        assertFalse(BPaaSVersion.isAtLeast301());

        // True with the package setUp installed; reinstalling the same package at "6.1.46" turns
        // it false, so that version is below the gate.
        assertTrue(BPaaSApi.supportBPaaSApp(Device.app()));
        Device.installPackage(BPaaSServiceApp.PACKAGE, "6.1.46", null);
        assertFalse(BPaaSApi.supportBPaaSApp(Device.app()));
        // supportIoTSdk stays false until the IoT service package is installed at "6.0.7".
        assertFalse(BPaaSApi.supportIoTSdk(Device.app()));
        Device.installPackage("com.alipay.iot.service", "6.0.7", null);
        assertTrue(BPaaSApi.supportIoTSdk(Device.app()));
    }

    @Test
    public void theBackendIsRemoteUnlessCallsAreDisabledWithoutTinyCommands() {
        Bundle disabled = new Bundle();
        disabled.putBoolean(BPaaSApi.KEY_BPAAS_DISABLE_IPC_CALL, true);
        // With IPC calls disabled and no IoT service package, init puts a LocalApi behind the
        // singleton.
        BPaaSApi.getInstance().init(Device.app(), BPaaSApiTest.APP_ID, "1.0.0", disabled, null);
        assertTrue(BPaaSApi.getInstance().mBPaaSApi instanceof LocalApi);

        new BPaaSApiTest().freshProcess();
        // Once the IoT service package is present, the same disabled flag still yields the remote
        // backend.
        Device.installPackage("com.alipay.iot.service", "6.0.7", null);
        BPaaSApi.getInstance().init(Device.app(), BPaaSApiTest.APP_ID, "1.0.0", disabled, null);
        assertTrue(BPaaSApi.getInstance().mBPaaSApi instanceof BPaaSRemoteApi);

        new BPaaSApiTest().freshProcess();
        // An empty extInfo yields the remote backend as well.
        BPaaSApi.getInstance().init(Device.app(), BPaaSApiTest.APP_ID, "1.0.0", new Bundle(), null);
        assertTrue(BPaaSApi.getInstance().mBPaaSApi instanceof BPaaSRemoteApi);
    }

    @Test
    public void aNetworkErrorIsRetriedTwice() {
        Device.installBPaaSServiceApp(serviceApp);
        assertEquals("success", BPaaSApiTest.init(BPaaSApiTest.APP_ID, new Bundle()));
        // With the network down for two attempts the call still ends with code 1000; down for
        // three, it ends with the NETWORK_ERROR sub-code, so a call gets two retries after its
        // first try.
        serviceApp.networkDownFor(2);
        Recorder recovered = new Recorder();
        BPaaSApi.getInstance().startBPaaSService(BPaaSApiTest.APP_ID, "pay", new Bundle(), recovered);
        assertEquals(1000, recovered.await().getCode());

        serviceApp.networkDownFor(3);
        Recorder failed = new Recorder();
        BPaaSApi.getInstance().startBPaaSService(BPaaSApiTest.APP_ID, "pay", new Bundle(), failed);
        assertEquals(BPaaSServiceApp.NETWORK_ERROR, failed.await().getSubCode());
    }

    @Test
    public void aTransactionHoldsThePipelineUntilItsOwnResponse() throws Exception {
        // Each postTask returns a transaction id; the executor keeps the next task waiting until
        // removeTransaction names the id of the task that ran.
        TaskExecutor executor = new TaskExecutor();
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch firstRunning = new CountDownLatch(1);
        // The first task blocks on firstRunning, so the other three are queued while it is still
        // running.
        String first = executor.postTask(() -> {
            ran.add("first");
            awaitQuietly(firstRunning);
        }, "first");
        // Posted while the first still runs, so each transaction has its own id.
        String second = executor.postTask(() -> ran.add("second"), "second");
        String third = executor.postTask(() -> ran.add("third"), "third");
        executor.postTask(() -> ran.add("fourth"), "fourth");
        firstRunning.countDown();

        // The response of a transaction that is only queued ends nothing; a cancel drops only the one it names.
        executor.removeTransaction(third);
        // Cancelling third drops it from the queue, so fourth becomes the task after second.
        executor.cancelTransaction(third);
        // The fixed sleep gives the executor time to start second by mistake; ran must still hold
        // only first.
        Thread.sleep(300);
        assertEquals(Arrays.asList("first"), ran);
        // Removing first's own id releases the pipeline and second runs.
        executor.removeTransaction(first);
        assertTrue(Device.idleUntil(() -> ran.size() == 2, 5_000));
        // Removing second lets the next live task run, which is fourth because third was
        // cancelled.
        executor.removeTransaction(second);
        assertTrue(Device.idleUntil(() -> ran.size() == 3, 5_000));
        assertEquals(Arrays.asList("first", "second", "fourth"), ran);
    }

    /**
     * Waits at most five seconds, so a latch nobody counts down can't hold the executor's thread
     * for good; an interrupt is restored on the thread rather than swallowed.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void aFutureThatTimedOutAnswersGetAtOnce() throws Exception {
        // An IpcCallRequest with all-null arguments is enough to drive the future's own state.
        IpcFuture<Bundle> future = new IpcCallRequest(null, null, null);
        // After onTimeout, get returns null at once instead of waiting out its five seconds; the
        // 2-second bound checks that.
        future.onTimeout();
        long start = System.currentTimeMillis();
        assertNull(future.get(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start < 2_000);
    }

    @Test
    public void aChannelStoppedBeforeItsServiceConnectedReleasesTheBinding() {
        // Counts the unbinds already recorded so the check below sees only the one this channel
        // makes.
        int unbound = shadowOf(Device.app()).getUnboundServiceConnections().size();
        AbcpIpcChannel channel = new AbcpIpcChannel(Device.app());
        channel.connect();
        // stop comes right after connect, before onServiceConnected has been delivered, and must
        // still unbind exactly once.
        channel.stop();
        assertEquals(unbound + 1, shadowOf(Device.app()).getUnboundServiceConnections().size());
    }

    @Test
    public void aLargeChannelReadsFramesAgainAfterAStop() throws Exception {
        // 4 * 4 * 3 / 2 + 1 = 25 bytes: 24 for a 4x4 frame at one and a half bytes per pixel, plus
        // one; byte 0 is written below.
        SharedMemory memory = SharedMemory.create("frames", 4 * 4 * 3 / 2 + 1);
        ByteBuffer status = memory.mapReadWrite();
        Recorder frames = new Recorder();
        LargeChannel channel = new LargeChannel("camera");
        // Two rounds, so the read after the first stop must deliver an event again.
        for (int round = 0; round < 2; round++) {
            Bundle params = new Bundle();
            // A new dup of the descriptor goes with each round's params.
            params.putParcelable("init", ParcelFileDescriptor.dup(memory.getFileDescriptor()));
            params.putInt("w", 4);
            params.putInt("h", 4);
            // Clearing the events keeps round two from passing on round one's event.
            frames.events.clear();
            channel.read(params, frames);
            // Setting byte 0 to 1 is what lets the read produce the "camera:10002" event the
            // recorder waits for.
            status.put(0, (byte) 1);
            assertTrue(Device.idleUntil(() -> frames.events.contains("camera:10002"), 5_000));
            channel.stop();
        }
        memory.close();
    }

    @Test
    public void anUnsubscribedCallbackHearsNoPushBeforeTheNextSync() {
        List<String> heard = new CopyOnWriteArrayList<>();
        SubscribeManager.getInstance().subscribe(BPaaSApiTest.APP_ID, "NFC_CASHIER_EVENT", null,
            (topic, data, extra) -> heard.add(data));
        // No client to sync with: the entry stays, marked removed.
        SubscribeManager.getInstance().unsubscribe(BPaaSApiTest.APP_ID, "NFC_CASHIER_EVENT");
        // A push right after the unsubscribe must reach no callback, though the entry is still
        // held.
        SubscribeManager.getInstance().onPush("NFC_CASHIER_EVENT", "card-1", null);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void localModeRefusesABundleNotSignedWithThePinnedKey() throws Exception {
        // An in-memory jar with a single main.properties entry and no signature files, so it can't
        // match the pinned key.
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            zip.putNextEntry(new ZipEntry("main.properties"));
            zip.write("mainClass=com.example.Main\n".getBytes());
        }
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system pick a free port; the bundle URL reads it back from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bundle.jar", exchange -> {
            // Counting requests shows the bundle was fetched exactly once.
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, jar.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(jar.toByteArray());
            }
        });
        server.start();
        try {
            Bundle extInfo = new Bundle();
            extInfo.putBoolean(BPaaSApi.KEY_BPAAS_DISABLE_IPC_CALL, true);
            extInfo.putString(BPaaSApi.KEY_BPAAS_BUNDLE_URL,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/bundle.jar");
            // Local mode downloads the bundle and then refuses it with "E69020".
            assertEquals("E69020", BPaaSApiTest.init(BPaaSApiTest.APP_ID, extInfo));
            assertEquals(1, downloads.get());
            // The refused bundle must not stay in the plugins dir; list() may return null, which
            // counts as empty here.
            File plugins = Device.app().getDir("plugins", Context.MODE_PRIVATE);
            String[] kept = plugins.list();
            assertTrue(kept == null || kept.length == 0);
        } finally {
            // stop(0) ends the server without waiting for open exchanges, and the finally runs it
            // even when an assertion fails.
            server.stop(0);
        }
    }
}
