/*
 * Drives the SDK's feature modules through their public calls against a simulated service app on a
 * Robolectric device, then checks what each call left behind. The evidence is the service's
 * recorded requests, keyed by RPC name, and its text call log, the native client's log file, or
 * what Bifrost published on the device's topics. Each test starts from a fresh initialize in the
 * @Before method and ends with deinitialize in the @After method. Asynchronous results are awaited
 * by polling with Device.idleUntil under a time limit. The single service field is shared by setup
 * and test, and its recorded requests build up over one test.
 */
package com.alipay.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alipay.android.iot.iotsdk.transport.bifrost.api.Bifrost;
import com.alipay.android.iot.iotsdk.transport.bifrost.api.BifrostHostInfo;
import com.alipay.android.iot.iotsdk.transport.schema.ResDeliverNotify;
import com.alipay.android.iot.iotsdk.transport.schema.ResDeliverStateReport;
import com.alipay.android.iot.iotsdk.transport.schema.ResourceDeliverQuery;
import com.alipay.iot.api.pojo.ResourceBaseInfo;
import com.alipay.iot.api.pojo.ResourceEventInfo;
import com.alipay.iot.sdk.coll.Collection;
import com.alipay.iot.sdk.coll.Pair;
import com.alipay.iot.sdk.datadriver.DataDriverAPI;
import com.alipay.iot.sdk.firmware.bean.FirmwareReportInfo;
import com.alipay.iot.sdk.lite.LiteActivateInfo;
import com.alipay.iot.sdk.newofflinepay.ErrorCode;
import com.alipay.iot.sdk.newofflinepay.NewOfflinePayAPI;
import com.alipay.iot.sdk.ota.OTAAPI;
import com.alipay.iot.sdk.ota.OTAUpdateCallback;
import com.alipay.iot.sdk.ota.UpdateInfo;
import com.alipay.iot.sdk.resource.GetResourceCallback;
import com.alipay.iot.sdk.resource.ResourceAPI;
import com.alipay.iot.sdk.utils.SystemUtils;
import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;
import com.alipay.iot.sdk.xconnect.ack.ConnectAck;
import com.alipay.iot.sdk.xpconnect.XPConnectAPI;
import com.alipay.iot.service.proto.OtaPb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.IoTKitApp;
import standin.IoTServiceApp;
import support.Device;

/** The IoT SDK's feature modules (OTA, offline pay, XP connection, collection, resources, acks) as callers use them. */
@RunWith(RobolectricTestRunner.class)
public class SdkFeaturesTest {
    /**
     * The identifiers given here come back later: "PK001" is read back as the product key, and
     * "PK001/DEV123" is the prefix of the resource delivery topics that Bifrost notifies and
     * publishes on.
     */
    IoTServiceApp service = new IoTServiceApp("DEV123", "SN0001", "PK001", "5.2.0");

    @Before
    public void initialize() throws Exception {
        // Every service and kit action is cleared before the install, so the bind can be answered
        // only by the service and kit app installed for this test.
        Device.withoutServiceApps(IoTServiceApp.ACTION, IoTServiceApp.CONFIG_ACTION, IoTServiceApp.MESSAGE_ACTION,
            IoTServiceApp.NETWORK_ACTION, IoTKitApp.ACTION);
        Device.installIoTServiceApp(service, "5.2.0", new IoTKitApp());
        // Setup goes through the shared helper in APIManagerTest, so a false result fails the test
        // here, before any feature module is touched.
        assertTrue(APIManagerTest.initialize());
    }

    @After
    public void deinitialize() throws Exception {
        // Releasing the manager singleton lets the next test's initialize bind from scratch.
        APIManager.getInstance().deinitialize();
    }

    /**
     * Rereads the native client's log for up to 5 seconds until it contains the text. A missing or
     * unreadable file counts as not found yet, so the read is tried again instead of failing, and
     * the method returns false once the time runs out.
     */
    static boolean nativeLogHas(String text) {
        File log = new File(SystemUtils.getLoggerRoot(), "IoTSdkClientJni.log");
        return Device.idleUntil(() -> {
            try {
                return new String(Files.readAllBytes(log.toPath())).contains(text);
            } catch (Exception e) {
                return false;
            }
        }, 5_000);
    }

    @Test
    public void otaRegistrationSettingsAndAnOfferedUpdate() throws Exception {
        OTAAPI ota = APIManager.getInstance().getOtaAPI();
        String pkg = Device.app().getPackageName();
        List<String> heard = new CopyOnWriteArrayList<>();
        // A result of 0 means the registration was accepted. The callback records each stage an
        // offered version reaches, so the order of the offers can be checked afterwards.
        assertEquals(0, ota.register(pkg, "app1", "1.0", null, false, "/sdcard/ota", new OTAUpdateCallback() {
            @Override
            public void handleUpdateBeforeDownload(UpdateInfo info) {
                heard.add("download " + info.version);
            }

            @Override
            public OTAAPI.OTAInstallType handleUpdate(UpdateInfo info) {
                heard.add("install " + info.version);
                // Returning AUTO from handleUpdate is what makes the offer of 2.1 below produce an
                // rpcOTAInstallUpdate request.
                return OTAAPI.OTAInstallType.AUTO;
            }
        }));
        // service.requests holds the raw request bodies for each RPC name, so each body is parsed
        // with its protobuf type to check the field the client sent.
        assertEquals(pkg, OtaPb.RegisterReq.parseFrom(service.requests("rpcOTARegister").get(0)).getPackageName());
        ota.setAutoUpdate(pkg, true);
        ota.setNotifyUpdate(pkg, true);
        ota.setDownloadDir(pkg, "/sdcard/ota2");
        ota.checkUpdate();
        ota.installUpdate();
        ota.sendFirmwareOtaStatus(new FirmwareReportInfo("task1", "fw1", "1.0", "1.1", 100L, 2));
        // Only the last download dir set is checked; it is read from the first
        // rpcOTASetDownloadDir request, so the registration's "/sdcard/ota" did not produce a
        // request of that name.
        assertEquals("/sdcard/ota2", OtaPb.SetDownloadDirReq.parseFrom(service.requests("rpcOTASetDownloadDir").get(0))
            .getDownloadDir());
        assertEquals(2, OtaPb.SendFirmwareStatusReq.parseFrom(service.requests("rpcOTASendFirmwareStatus").get(0))
            .getStatus());
        assertEquals(1, service.requests("rpcOTACheckUpdate").size());

        // An offer with a download URL reaches handleUpdateBeforeDownload and leads to a
        // perform-update request. The offer of 2.1 has no URL and reaches handleUpdate. So heard
        // ends as "download 2.0", then "install 2.1".
        assertTrue(service.offerUpdate(pkg, "2.0", "http://ota.example/app.apk", false));
        assertEquals(pkg, OtaPb.BaseReq.parseFrom(service.requests("rpcOTAPerformUpdate").get(0)).getPackageName());
        assertTrue(service.offerUpdate(pkg, "2.1", null, false));
        assertEquals(Arrays.asList("download 2.0", "install 2.1"), heard);
        assertEquals(pkg, OtaPb.InstallUpdateReq.parseFrom(service.requests("rpcOTAInstallUpdate").get(0)).getPackageName());

        // The global callback is checked separately: the offer of 3.0 is sent with its last flag
        // true, and the callback records "global 3.0".
        ota.registerOtaGlobalNotification(info -> {
            heard.add("global " + info.version);
            return OTAAPI.OTAInstallType.AUTO;
        });
        assertTrue(OtaPb.SetGlobalNotify.parseFrom(service.requests("rpcOTASetGlobalNotify").get(0)).getGlobalNotify());
        assertTrue(service.offerUpdate(pkg, "3.0", null, true));
        assertTrue(heard.contains("global 3.0"));

        // This package name is accepted for the FOTA controls and returns 0; another package gets
        // -101 in the last test.
        assertEquals(0, ota.setOtaAutoInstall("com.alipay.iot.osupdate", true));
        assertEquals(0, ota.setOtaAutoDownload("com.alipay.iot.osupdate", false));
        // service.calls keeps a plain text trace of calls, which lets the test check the arguments
        // of autoDownload.
        assertTrue(service.calls().contains("fota autoDownload com.alipay.iot.osupdate false"));
        assertTrue(ota.isOtaAutoInstall());
        assertEquals(0, ota.unregister(pkg, "app1"));
    }

    @Test
    public void offlinePayCodesInTheirEncodings() {
        NewOfflinePayAPI pay = APIManager.getInstance().getNewOfflinePayAPI();
        NewOfflinePayAPI.InitInfo init = new NewOfflinePayAPI.InitInfo();
        init.pid = "2088000000000001";
        init.dataPath = "/data/pay";
        // Order codes are generated only after init succeeds with a pid and a data path.
        assertEquals(ErrorCode.RV_OK, pay.init(init).errorcode);

        NewOfflinePayAPI.OrderInfo order = new NewOfflinePayAPI.OrderInfo();
        order.orderNumber = "NO20261213";
        order.brief = "早餐";
        order.amount = "12.50";
        order.buyerId = "2088999";
        NewOfflinePayAPI.GenOrderCodeResult code = pay.genOrderCode(order);
        assertEquals(ErrorCode.RV_OK, code.errorcode);
        // The generated code round-trips: it verifies against the same order, and parseOutTradeNo
        // recovers the order number from it.
        NewOfflinePayAPI.VerifyResult verified = pay.verifyReceiptCode(code.orderCode, order);
        assertEquals(ErrorCode.RV_OK, verified.errorcode);
        assertEquals("success", verified.resultMsg);
        assertEquals("NO20261213", pay.parseOutTradeNo(code.orderCode).outTradeNo);

        // The request count is taken before the bad call. A null buyerId is then rejected with
        // RV_WRONG_PARAM, and the unchanged count shows that no request reached the service.
        int calls = service.requests("alipay_double_offlinepay_gen_order_code").size();
        order.buyerId = null;
        assertEquals(ErrorCode.RV_WRONG_PARAM, pay.genOrderCode(order).errorcode);
        assertEquals(calls, service.requests("alipay_double_offlinepay_gen_order_code").size());
    }

    @Test
    public void theXpConnection() throws Exception {
        XPConnectAPI xp = APIManager.getInstance().getXpConnectAPI();
        assertTrue(xp.isActivated());
        assertEquals("PK001", xp.getProductKey());
        assertTrue(xp.publish("thing.event.post", "{\"t\":1}", 7L, "{}"));
        assertTrue(xp.publish(new byte[]{1, 2}));
        List<String> heard = new CopyOnWriteArrayList<>();
        // Subscriptions are registered in order on the client's worker, and the first string subscription makes the
        // IPC subscription, so the byte callback is subscribed first: a push can't come before both are registered.
        xp.subscribe("thing.service.set", bytes -> heard.add("bytes " + bytes.length));
        xp.subscribe("thing.service.set", (method, body) -> heard.add(method + " " + body));
        // The push is retried for up to 5 seconds because the subscriptions are made on a worker
        // and may not have reached the service yet.
        assertTrue(Device.idleUntil(() -> {
            try {
                return service.pushXpMessage("thing.service.set", "{\"on\":true}", new byte[]{9, 9, 9});
            } catch (Exception e) {
                return false;
            }
        }, 5_000));
        assertTrue(Device.idleUntil(() -> heard.size() == 2, 5_000));
        // For one message, the string callback runs before the byte callback, as the expected
        // order shows.
        assertEquals(Arrays.asList("thing.service.set {\"on\":true}", "bytes 3"), heard);

        // A method with only a byte callback gets its bytes too.
        xp.subscribe("thing.property.set", bytes -> heard.add("only bytes " + bytes.length));
        // The push is repeated until the byte-only callback has run, since this subscription is
        // also made on the worker.
        assertTrue(Device.idleUntil(() -> {
            try {
                service.pushXpMessage("thing.property.set", "{}", new byte[]{7});
            } catch (Exception e) {
                return false;
            }
            return heard.contains("only bytes 1");
        }, 5_000));
    }

    @Test
    public void collectionRecordsReachTheNativeCollector() {
        Map<String, String> params = new HashMap<>();
        params.put("scene", "pay");
        // The report is checked through its native log line. The line shows biz=1, the subtype,
        // the event, and each parameter as key=value.
        APIManager.getInstance().getCollectionAPI().report("shop", "checkout", params);
        assertTrue(nativeLogHas("pairs biz=1 subtype=shop event=checkout scene=pay"));
        Pair pair = new Pair();
        pair.key = "k";
        pair.value = "v";
        // Writing pairs directly with BizType.COMMON logs biz=0, next to the biz=1 of the report
        // above.
        Collection.WritePairs(com.alipay.iot.sdk.coll.CollectionAPI.BizType.COMMON, "sub", "evt", new Pair[]{pair});
        assertTrue(nativeLogHas("pairs biz=0 subtype=sub event=evt k=v"));
        // The trade-id transaction type is logged as type=0.
        APIManager.getInstance().getDataDriverAPI()
            .dataDriverReportTransaction(DataDriverAPI.TransactionDataType.TransactionDataTypeTradeId, "T42");
        assertTrue(nativeLogHas("transaction type=0 trade=T42"));
    }

    @Test
    public void resourcesAreQueriedDeliveredAndReported() throws Exception {
        String getter = "2021001100000003";
        // The installed package version 6.2.0 decides which deliveries apply. T1 needs 6.0.0 and
        // is kept, while T2 needs 7.0.0 and is dropped, so a single resource named menu comes
        // back.
        Device.installPackage("com.alipay.zoloz.smile", "6.2.0", null);
        // This fake gateway answers every query with the same two deliveries. It is put back in
        // the finally block so the delivery steps later in the test get the same answer.
        Bifrost.RpcGateway menus = (operation, request, headers) -> ResourceDeliverQuery.ResourceDeliverQueryResponse
            .newBuilder().setCode(0).setTraceId("trace1")
            .addDeliverInfo(delivery("T1", "6.0.0", getter, "menu"))
            .addDeliverInfo(delivery("T2", "7.0.0", getter, "needs-newer-app"))
            .build().toByteArray();
        Bifrost.setRpcGateway(menus);
        ResourceAPI resources = APIManager.getInstance().getResourceAPI();
        // The lite activation has to succeed before the resource calls; both hosts point at local
        // addresses.
        assertTrue(resources.activeLiteBio(new LiteActivateInfo(false, new BifrostHostInfo("127.0.0.1:1", "", false),
            new BifrostHostInfo("127.0.0.1:2", "", false))));

        AtomicReference<List<ResourceBaseInfo>> got = new AtomicReference<>();
        // The callback stores null on failure, so the poll ends only on a successful list.
        resources.getResource(getter, (ok, list) -> got.set(ok ? list : null));
        assertTrue(Device.idleUntil(() -> got.get() != null, 10_000));
        assertEquals(1, got.get().size());
        assertEquals("menu", got.get().get(0).name);

        // A get cancelled before its query ends: the query's end tells nobody, and nothing escapes the worker.
        List<Throwable> escaped = new CopyOnWriteArrayList<>();
        // The default uncaught handler is swapped for one that collects errors, so an exception
        // thrown on the worker shows up in escaped. The finally block restores the old handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.add(e));
        CountDownLatch answer = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        // This gateway counts the queries it receives and blocks until the latch is released. That
        // holds the query open, so the cancel happens while the query is still running.
        Bifrost.setRpcGateway((operation, request, headers) -> {
            asked.incrementAndGet();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return ResourceDeliverQuery.ResourceDeliverQueryResponse.newBuilder().setCode(0).build().toByteArray();
        });
        try {
            GetResourceCallback cancelled = (ok, list) -> escaped.add(new AssertionError("cancelled get answered"));
            resources.getResource("2021001100000009", cancelled);
            // Waiting until the query has reached the gateway makes the cancel hit a running
            // query, not one that has not started yet.
            assertTrue(Device.idleUntil(() -> asked.get() == 1, 5_000));
            resources.cancelGetResource("2021001100000009", cancelled);
            answer.countDown();
            // The short wait gives a late callback or error time to arrive. Its result is ignored,
            // and the list is then checked to be empty.
            Device.idleUntil(() -> !escaped.isEmpty(), 1_000);
            assertTrue(escaped.toString(), escaped.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            Bifrost.setRpcGateway(menus);
        }

        AtomicReference<List<ResourceBaseInfo>> delivered = new AtomicReference<>();
        // Delivery callbacks are registered per getter and package. A notify on the device topic
        // triggers a new query through the menus gateway, and the filtered list is what gets
        // delivered.
        resources.registerResourceDeliveryNotification(getter, Device.app().getPackageName(), Bundle::new,
            (getterId, list) -> delivered.set(list));
        // The notification carries only a trace id and a timestamp. The list comes from the query
        // it triggers, so its first entry is menu again.
        assertTrue(Bifrost.deliver("PK001/DEV123/resdeliver/notify", ResDeliverNotify.ResDeliverNotification.newBuilder()
            .setTraceId("trace2").setTimestamp("1765584000").build().toByteArray()));
        assertTrue(Device.idleUntil(() -> delivered.get() != null, 10_000));
        assertEquals("menu", delivered.get().get(0).name);

        // Once unregistered, a delivery reaches only the callbacks still registered.
        AtomicReference<String> other = new AtomicReference<>();
        // The second registration keeps one listener active, so the next delivery still gives a
        // result that can be seen.
        resources.registerResourceDeliveryNotification("2021001100000004", "other", Bundle::new,
            (getterId, list) -> other.set(getterId));
        resources.unregisterResourceDeliveryNotification(getter, Device.app().getPackageName());
        delivered.set(null);
        assertTrue(Bifrost.deliver("PK001/DEV123/resdeliver/notify", ResDeliverNotify.ResDeliverNotification.newBuilder()
            .setTraceId("trace3").setTimestamp("1765584001").build().toByteArray()));
        assertTrue(Device.idleUntil(() -> other.get() != null, 10_000));
        // This check runs only after other was set, so the delivery was handled while the
        // unregistered callback could still have been called.
        assertNull(delivered.get());

        ResourceEventInfo event = new ResourceEventInfo();
        event.stateType = ResourceEventInfo.StateType.RES_DOWNLOADED;
        event.taskId = "T1";
        event.message = "downloaded";
        resources.reportResourceEventState(event);
        // The poll parses each payload published on the up topic and looks for DOWNLOADED; a
        // payload that fails to parse counts as no match.
        assertTrue(Device.idleUntil(() -> Bifrost.published("PK001/DEV123/resdeliver/up").stream().anyMatch(bytes -> {
            try {
                return ResDeliverStateReport.ResDeliverStateEventReport.parseFrom(bytes).getDeliverState()
                    == ResDeliverStateReport.DeliverState.DOWNLOADED;
            } catch (Exception e) {
                return false;
            }
        }), 10_000));
    }

    /**
     * Builds one delivery for the fake query response. actuatorVersion is compared with the
     * installed package version, and name becomes the resource name the test reads back.
     */
    static ResourceDeliverQuery.ResDeliveRpcInfo delivery(String taskId, String actuatorVersion, String appid, String name) {
        return ResourceDeliverQuery.ResDeliveRpcInfo.newBuilder().setTaskId(taskId).setTaskType(1)
            .setActuatorInfo(ResourceDeliverQuery.ActuatorRpcInfo.newBuilder().setPlatform("1")
                .setPackageName("com.alipay.zoloz.smile").setVersion(actuatorVersion).setAppid(appid))
            .setResInfo(ResourceDeliverQuery.ResourceRpcInfo.newBuilder().setIdentify("r-" + taskId).setName(name)
                .setVersion("2").setDownloadUrl("http://res.example/" + name + ".zip"))
            .build();
    }

    @Test
    public void xconnectAcksTurnTheResultIntoSuccessOrFailure() {
        List<String> heard = new CopyOnWriteArrayList<>();
        // ack turns the result into a callback: the success code, with an xpId in the bundle,
        // calls success with that id, and another code calls fail with that code's string.
        ConnectAck ack = new ConnectAck() {
            @Override
            public void success(String xpId) {
                heard.add("success " + xpId);
            }

            @Override
            public void fail(String errorCode, String errorMsg) {
                heard.add("fail " + errorCode);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", ErrorCodeEnum.DEVICE_SUCCESS.getCode());
        bundle.putString("xpId", "xp-1");
        ack.ack(ErrorCodeEnum.DEVICE_SUCCESS, bundle, 0);
        ack.ack(ErrorCodeEnum.DEVICE_INVALID_RESPONSE, new Bundle(), 1);
        assertEquals(Arrays.asList("success xp-1", "fail " + ErrorCodeEnum.DEVICE_INVALID_RESPONSE.getCode()), heard);
    }

    @Test
    public void fotaControlsAreOnlyForAllowedPackagesAndOrdinalsMap() {
        OTAAPI ota = APIManager.getInstance().getOtaAPI();
        // A package outside the allowed ones gets -101, and the call log shows that nothing was
        // sent to the service.
        assertEquals(-101, ota.setOtaAutoInstall("com.example.other", true));
        assertFalse(service.calls().contains("fota autoInstall com.example.other true"));
        // Registering another package with no callback returns -1.
        assertEquals(-1, ota.register("com.example.other", "app1", "1.0", null, false, null, null));
        // The SDK enum's ordinal equals the protobuf number, so install types map between the two
        // by position.
        assertEquals(OtaPb.OTAInstallType.AUTO.getNumber(), OTAAPI.OTAInstallType.AUTO.ordinal());
        // RES_PREPARE is reported as TOUCH_ACTUATOR.
        assertEquals(ResDeliverStateReport.DeliverState.TOUCH_ACTUATOR, reportedState(ResourceEventInfo.StateType.RES_PREPARE));
        // An UpdateInfo built from a message that has no URL set leaves downloadUrl null.
        assertNull(new UpdateInfo(OtaPb.UpdateInfo.newBuilder().setPackageName("p").build()).downloadUrl);
    }

    /**
     * Activates lite, reports one event, waits for a new payload on the up topic, and returns the
     * state parsed from the last payload. A parse failure becomes an AssertionError, so the caller
     * never gets an empty result.
     */
    private ResDeliverStateReport.DeliverState reportedState(ResourceEventInfo.StateType state) {
        ResourceAPI resources = APIManager.getInstance().getResourceAPI();
        resources.activeLiteBio(new LiteActivateInfo(false, new BifrostHostInfo("127.0.0.1:1", "", false),
            new BifrostHostInfo("127.0.0.1:2", "", false)));
        ResourceEventInfo event = new ResourceEventInfo();
        event.stateType = state;
        event.taskId = "T9";
        event.message = "m";
        // Counting the payloads first lets the poll spot this report's payload even when earlier
        // ones are still in the list.
        int before = Bifrost.published("PK001/DEV123/resdeliver/up").size();
        resources.reportResourceEventState(event);
        assertTrue(Device.idleUntil(() -> Bifrost.published("PK001/DEV123/resdeliver/up").size() > before, 10_000));
        List<byte[]> published = Bifrost.published("PK001/DEV123/resdeliver/up");
        try {
            return ResDeliverStateReport.ResDeliverStateEventReport.parseFrom(published.get(published.size() - 1))
                .getDeliverState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
