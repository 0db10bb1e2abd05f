/*
 * Drives the IoT SDK through APIManager against a service app built with device id DEV123, serial
 * SN0001, product key IoTSvcStd_A0001 and version 5.2.0, plus a kit app, both installed before
 * each test. Most tests call initialize first, which waits for initFinished and returns its value,
 * then take one sub-API from the manager; the After method deinitializes so the next test starts
 * uninitialized. Results that come later are polled with Device.idleUntil, and calls that fail
 * before a binding is up are retried inside the poll, their exceptions counted as not yet.
 */
package com.alipay.iot.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.util.Base64;

import com.alipay.iot.api.pojo.ConfigRecord;
import com.alipay.iot.bpaas.api.remoteview.ApiMonitor;
import com.alipay.iot.sdk.bussiness.BizNetworkAPI;
import com.alipay.iot.sdk.bussiness.BizNetworkImpl;
import com.alipay.iot.sdk.config.ConfigAPI;
import com.alipay.iot.sdk.device.DeviceAPI;
import com.alipay.iot.sdk.ipc.IpcClientAPI;
import com.alipay.iot.sdk.message.MessageAPI;
import com.alipay.iot.sdk.message.MessageComeCallback;
import com.alipay.iot.sdk.network.BussinessNetworkImpl;
import com.alipay.iot.sdk.security.SecurityAPI;
import com.alipay.iot.sdk.security.SecurityLevelAPI;
import com.alipay.iot.sdk.utils.SystemUtils;
import com.alipay.iot.service.proto.GetSn;
import com.alipay.iot.service.proto.SecurityPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.IoTKitApp;
import standin.IoTServiceApp;
import support.Device;
import support.RemoteBinder;

/** The IoT SDK's core jobs, from APIManager as a caller uses it, against the IoT service app's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {
    /**
     * The ISV id given to initialize; the mdap log line and the direct business network client are
     * checked against it.
     */
    public static final String ISV_ID = "2088000000000001";

    /**
     * These fields are what the device API must report, and the product key and device id also
     * prefix published network topics.
     */
    IoTServiceApp service = new IoTServiceApp("DEV123", "SN0001", "IoTSvcStd_A0001", "5.2.0");
    IoTKitApp kit = new IoTKitApp();

    @Before
    public void installServiceApps() {
        // Clears these service actions from the device first, so only this test's service and kit
        // answer them.
        Device.withoutServiceApps(IoTServiceApp.ACTION, IoTServiceApp.CONFIG_ACTION, IoTServiceApp.MESSAGE_ACTION,
            IoTServiceApp.NETWORK_ACTION, IoTKitApp.ACTION);
        Device.installIoTServiceApp(service, "5.2.0", kit);
    }

    @After
    public void deinitialize() throws Exception {
        // JUnit runs this after every test, failed or not, so the singleton never stays
        // initialized into the next one.
        APIManager.getInstance().deinitialize();
    }

    /** Initializes the SDK and returns what initFinished said. */
    public static boolean initialize() throws Exception {
        AtomicReference<Boolean> finished = new AtomicReference<>();
        // initFinished may arrive on another thread; the AtomicReference carries it back, and null
        // means it hasn't been called yet.
        APIManager.getInstance().initialize(Device.app(), ISV_ID, finished::set);
        // Up to 30 seconds for binding and activation; on timeout the assertion fails with the
        // message initFinished.
        assertTrue("initFinished", Device.idleUntil(() -> finished.get() != null, 30_000));
        return finished.get();
    }

    @Test
    public void initializeActivatesTheDevice() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        // The reporter is set before initialize, so the start, connected and finished events are
        // all caught.
        APIManager.getInstance().setSDKEventReporter((eventId, params) -> events.add(eventId + " " + params.get("action")));
        assertTrue(initialize());
        assertTrue(APIManager.getInstance().getIsActivated());
        assertTrue(APIManager.getInstance().isIoTSDKEnvReady(Device.app()));
        assertEquals("6.0.1.360001477", APIManager.getInstance().getVersion());
        assertTrue(events.contains("iotsdkClientEvent initializeStart"));
        assertTrue(events.contains("iotsdkClientEvent serviceConnected"));
        assertTrue(events.contains("iotsdkClientEvent initialFinished"));
        assertEquals("DEV123", APIManager.getInstance().getDeviceAPI().getDeviceId());

        // mdapReport is checked through the native log file under the logger root, which must name
        // the app and event.
        APIManager.getInstance().mdapReport(ISV_ID, "pay_start", "amount=1");
        File log = new File(SystemUtils.getLoggerRoot(), "IoTSdkClientJni.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("mdap app=" + ISV_ID + " event=pay_start"));

        // Deinitialize followed by initialize must succeed again within one process.
        APIManager.getInstance().deinitialize();
        assertTrue(initialize());
        try {
            // An empty isvId throws APIInitException even on a manager that is already
            // initialized.
            APIManager.getInstance().initialize(Device.app(), "", null);
            fail("empty isvId");
        } catch (APIManager.APIInitException expected) {
        }
    }

    @Test
    public void ipcCallsAndSubscriptions() throws Exception {
        assertTrue(initialize());
        IpcClientAPI ipc = APIManager.getInstance().getIpcClientAPI();
        // IpcCallWithPb parses the reply into the given protobuf class; the serial comes back as
        // rv.
        assertEquals("SN0001", ipc.IpcCallWithPb("xdevice_manager_get_sn", null, GetSn.XDeviceManagerGetSnResp.class).getRv());
        // NanoIpcCallWithPb also sends a request message and takes a timeout, here 1000.
        assertEquals(IoTServiceApp.KEY_ID, ipc.NanoIpcCallWithPb("security_ipc_get_kid",
            SecurityPB.SecurityGetKIdReq.getDefaultInstance(), SecurityPB.SecurityGetKIdRsp.class, 1000).getRv());

        List<String> pushed = new CopyOnWriteArrayList<>();
        assertTrue(ipc.SubscribeIpcMsg("topic_a", (topic, msg) -> pushed.add(((GetSn.XDeviceManagerGetSnResp) msg).getRv()),
            GetSn.XDeviceManagerGetSnResp.class));
        // push returns whether the message was delivered: true here, false after the unsubscribe;
        // pushed is read at once, so delivery happens within push.
        assertTrue(service.push("topic_a", GetSn.XDeviceManagerGetSnResp.newBuilder().setRv("pushed").build()));
        assertEquals(Arrays.asList("pushed"), pushed);
        ipc.UnsubscribeIpcMsg("topic_a");
        assertFalse(service.push("topic_a", GetSn.XDeviceManagerGetSnResp.newBuilder().setRv("late").build()));
    }

    @Test
    public void securityFunctionsAnswerWithTheDeviceKey() throws Exception {
        assertTrue(initialize());
        SecurityAPI security = APIManager.getInstance().getSecurityApi();
        // Each result is compared with what the service computes with its own key, so no fixed
        // values are needed.
        assertEquals(service.sign("abc".getBytes()), security.securitySign("abc"));
        Map<String, String> properties = new HashMap<>();
        properties.put("scene", "pay");
        assertTrue(security.getRiskResult("pos", properties).getEdgeRiskResult().contains("\"level\":\"low\""));
        // The low 16 bits of the hash of the service's signature over "7"; a hash of 0x12345678,
        // for example, gives 0x5678.
        assertEquals(service.sign("7".getBytes()).hashCode() & 0xffff, security.getSecValue(7));
        SecurityAPI.SecCustomFunResult func = security.getSecCustomFunc(3, IoTServiceApp.KEY_ID, 2, 16);
        assertEquals(0, func.getCode());
        assertEquals("func 3 v2", func.getMessage());
        byte[] face = {1, 2, 3};
        assertEquals(service.sign(face), security.faceSign(face));
        // faceEncrypt returns Base64 text without line wraps, faceBlockEncrypt raw bytes; both
        // decrypt back to the face bytes.
        assertArrayEquals(face, service.decrypt(Base64.decode(security.faceEncrypt(face), Base64.NO_WRAP)));
        assertEquals(IoTServiceApp.KEY_ID, security.getFaceKID());
        assertArrayEquals(face, service.decrypt(security.faceBlockEncrypt(face)));
    }

    @Test
    public void configValuesChangesAndTheExtraInfoGetter() throws Exception {
        // Set before initialize, so the first read already sees 5.
        service.setConfig("volume", "5");
        // Wrapped in a RemoteBinder so the test can kill the config service's process at the end.
        RemoteBinder configService = new RemoteBinder(service.configService);
        Device.installService(IoTServiceApp.PACKAGE, IoTServiceApp.CONFIG_ACTION, configService);
        assertTrue(initialize());
        ConfigAPI config = APIManager.getInstance().getConfigAPI();
        AtomicReference<String> value = new AtomicReference<>();
        // getValue returns false while the call can't be made, so it is retried until accepted;
        // the answer comes later through the callback as ok and value.
        assertTrue(Device.idleUntil(() -> config.getValue("volume", (ok, key, v) -> value.set(ok + " " + v)), 10_000));
        assertTrue(Device.idleUntil(() -> "true 5".equals(value.get()), 10_000));

        AtomicReference<List<ConfigRecord>> records = new AtomicReference<>();
        // getValuePrecisely takes a key list and an empty map and answers with records; record 0
        // holds volume.
        config.getValuePrecisely(Arrays.asList("volume"), new HashMap<>(), (ok, list) -> records.set(list));
        assertTrue(Device.idleUntil(() -> records.get() != null, 10_000));
        assertEquals("5", records.get().get(0).value);

        List<String> changes = new CopyOnWriteArrayList<>();
        config.registerValueChangedNotification("volume", (key, v) -> changes.add(key + "=" + v));
        Map<String, String> extra = new HashMap<>();
        extra.put("screen", "dual");
        config.registerExtraInfoGetter(() -> extra);
        // setConfig is repeated inside the poll because a change only reaches the listener once
        // its registration has gone through; the extra-info getter must have been read by then
        // too.
        assertTrue(Device.idleUntil(() -> {
            try {
                service.setConfig("volume", "7");
                return service.extraInfo() != null && changes.contains("volume=7");
            } catch (Exception e) {
                return false;
            }
        }, 10_000));
        assertEquals("dual", service.extraInfo().get("screen"));

        // The config service's process dies: a value can't be asked for.
        configService.kill();
        // After the kill, getValue returns false.
        assertFalse(config.getValue("volume", (ok, key, v) -> value.set("late " + v)));
    }

    @Test
    public void messagesByKeyAndConsumeReports() throws Exception {
        assertTrue(initialize());
        MessageAPI messages = APIManager.getInstance().getMessageAPI();
        List<String> heard = new CopyOnWriteArrayList<>();
        messages.registerMessageNotification("coupon", (id, key, ts, content) -> heard.add(id + " " + content));
        assertTrue(Device.idleUntil(() -> {
            try {
                // Retried until deliver returns more than zero, which lets the registration reach
                // the service first.
                return service.deliver("coupon", "m1", "10% off") > 0;
            } catch (Exception e) {
                return false;
            }
        }, 10_000));
        assertTrue(Device.idleUntil(() -> heard.contains("m1 10% off"), 5_000));
        // The service records the consume as id, key and flag, in that order.
        assertTrue(messages.reportMessageConsume("m1", "coupon", true, null, null));
        assertTrue(Device.idleUntil(() -> service.calls().contains("consumed m1 coupon true"), 5_000));

        // A callback may unregister itself while the message is handed out; the others still get it.
        MessageComeCallback[] once = new MessageComeCallback[1];
        // The lambda reaches itself through the one-slot array, since a lambda can't name itself.
        once[0] = (id, key, ts, content) -> {
            heard.add("once " + id);
            messages.unregisterMessageNotification("coupon", once[0]);
        };
        messages.registerMessageNotification("coupon", once[0]);
        // m2 goes to both callbacks, the earlier registration first; m3 goes only to the first,
        // because once removed itself while handling m2.
        service.deliver("coupon", "m2", "5% off");
        service.deliver("coupon", "m3", "1% off");
        assertTrue(Device.idleUntil(() -> heard.contains("m3 1% off"), 5_000));
        assertEquals(Arrays.asList("m1 10% off", "m2 5% off", "once m2", "m3 1% off"), heard);
    }

    @Test
    public void securityLevelsTsInfoAndTheirChange() throws Exception {
        assertTrue(initialize());
        SecurityLevelAPI levels = APIManager.getInstance().getSecurityLevelAPI();
        assertEquals(SecurityLevelAPI.SECURITY_STATUS.values()[1], levels.isPhysicalSecurity());
        assertEquals(SecurityLevelAPI.SECURITY_STATUS.values()[1], levels.isSoftwareSecurity());
        assertEquals("5.2.0", levels.getCurrentTSInfo().version);
        List<String> changes = new CopyOnWriteArrayList<>();
        levels.registerSecurityLevelChangedNotify(() -> changes.add("changed"));
        // Notification happens within setRuntimeSecurity: changes holds one entry right after the
        // call.
        service.setRuntimeSecurity(2);
        assertEquals(Arrays.asList("changed"), changes);
        assertEquals(SecurityLevelAPI.SECURITY_STATUS.values()[2], levels.isRuntimeSecurity());
        // A level this client doesn't know is unknown to it.
        service.setRuntimeSecurity(SecurityLevelAPI.SECURITY_STATUS.values().length);
        assertEquals(SecurityLevelAPI.SECURITY_STATUS.STATUS_UNKNOWN, levels.isRuntimeSecurity());
    }

    @Test
    public void theIoTKitHearsBindUnbindAndTradesUntilStopped() throws Exception {
        assertTrue(initialize());
        List<String> heard = new CopyOnWriteArrayList<>();
        // startIoTKit returns before the kit is bound, so isBound is polled.
        assertTrue(APIManager.getInstance().getIoTKitAPI().startIoTKit((event, payload) ->
            heard.add(event + " " + payload.get("trade_id"))));
        assertTrue(Device.idleUntil(kit::isBound, 10_000));
        // Bind, trade and unbind reach the listener in order and before each call returns; only
        // the trade carries a trade_id.
        kit.bind();
        kit.trade("T0001", "1.00");
        kit.unbind();
        assertEquals(Arrays.asList("IOT_KIT_EVENT_BIND null", "IOT_KIT_EVENT_TRACE T0001", "IOT_KIT_EVENT_UNBIND null"),
            heard);
        // The trade is also written to the native log with type 0.
        assertTrue(SdkFeaturesTest.nativeLogHas("transaction type=0 trade=T0001"));
        APIManager.getInstance().getIoTKitAPI().stopIoTKit();
        // After stopIoTKit the kit must stay unbound for the whole half second.
        assertFalse(Device.idleUntil(kit::isBound, 500));
        // A second start binds again and delivers to the new listener.
        assertTrue(APIManager.getInstance().getIoTKitAPI().startIoTKit((event, payload) -> heard.add(event + " again")));
        assertTrue(Device.idleUntil(kit::isBound, 10_000));
        kit.bind();
        assertTrue(heard.contains("IOT_KIT_EVENT_BIND again"));
    }

    @Test
    public void businessNetworkPublishRpcAndSubscribe() throws Exception {
        assertTrue(initialize());
        BizNetworkAPI biz = APIManager.getInstance().getBizNetworkAPI();
        // publish is retried until the network service is bound; the service sees the topic
        // prefixed with product key and device id.
        assertTrue(Device.idleUntil(() -> biz.publish("order/paid", 0, "{\"id\":1}"), 15_000));
        assertTrue(service.calls().contains("network publish IoTSvcStd_A0001/DEV123/order/paid {\"id\":1}"));
        // sendRpc returns the reply text, here the request prefixed with "reply:".
        assertEquals("reply:ping", biz.sendRpc("alipay.iot.ping", 3000, "ping"));
        List<String> refunds = new CopyOnWriteArrayList<>();
        assertTrue(biz.subscribe("order/refund", (cmd, content) -> refunds.add(cmd + " " + content)));
        // The subscriber gets cmd 3 and content R1, joined with a space.
        assertTrue(Device.idleUntil(() -> pushNetwork(service, "%s/%s/order/refund", 3, "R1"), 5_000));
        assertTrue(Device.idleUntil(() -> refunds.contains("3 R1"), 5_000));

        // The network service's process restarts: the client binds again and subscribes under the same topics.
        IoTServiceApp restarted = new IoTServiceApp("DEV123", "SN0001", "IoTSvcStd_A0001", "5.2.0");
        // A new service object takes the network action, as if the service's process had
        // restarted.
        Device.installService(IoTServiceApp.PACKAGE, IoTServiceApp.NETWORK_ACTION, new RemoteBinder(restarted.networkService));
        // Only BizNetworkImpl's connections are told of the disconnect; iterating over a copy
        // keeps the loop off the live list.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(Device.app()).getBoundServiceConnections())) {
            if (connection.getClass().getName().startsWith(BizNetworkImpl.class.getName())) {
                connection.onServiceDisconnected(new ComponentName(IoTServiceApp.PACKAGE, "network"));
            }
        }
        // R2 from the new service must reach the old callback, showing the client bound again and
        // subscribed the topic once more.
        assertTrue(Device.idleUntil(() -> pushNetwork(restarted, "%s/%s/order/refund", 3, "R2"), 5_000));
        assertTrue(Device.idleUntil(() -> refunds.contains("3 R2"), 5_000));

        // BussinessNetworkImpl is also driven directly, outside APIManager, with its own
        // initialize and finallize.
        BussinessNetworkImpl network = new BussinessNetworkImpl();
        network.initialize(Device.app(), ISV_ID);
        try {
            List<String> heard = new CopyOnWriteArrayList<>();
            // Retried until the subscribe is accepted; this topic is pushed as given, with no
            // prefix slots.
            assertTrue(Device.idleUntil(() -> network.subscribe("shop/notice", (cmd, content) -> heard.add(cmd + " " + content)),
                15_000));
            assertTrue(Device.idleUntil(() -> pushNetwork(restarted, "shop/notice", 7, "open"), 5_000));
            assertTrue(Device.idleUntil(() -> heard.contains("7 open"), 5_000));
            assertTrue(network.publish("shop/status", 1, "busy"));
            assertEquals("reply:hello", network.sendRpc("shop/rpc", 2, "hello"));
        } finally {
            network.finallize();
        }
        // finallize must unbind BussinessNetworkImpl's connection, which shows up in Robolectric's
        // list of unbound connections.
        assertTrue(shadowOf(Device.app()).getUnboundServiceConnections().stream()
            .anyMatch(connection -> connection.getClass().getName().startsWith(BussinessNetworkImpl.class.getName())));
    }

    /**
     * Turns any exception from a push into false, so the caller's poll simply tries again.
     */
    private static boolean pushNetwork(IoTServiceApp app, String topic, int cmd, String content) {
        try {
            return app.pushNetwork(topic, cmd, content);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void theBPaaSMonitorReadsAnSdkThatAnotherCallerActivated() {
        AtomicReference<Boolean> finished = new AtomicReference<>();
        // The SDK is activated through com.alipay.iot.sdk.api.APIManager, not this package's
        // manager; ApiMonitor then reads the serial, and the device id as bizTid.
        com.alipay.iot.sdk.api.APIManager.getInstance(Device.app()).initialize(ISV_ID, finished::set);
        assertTrue(Device.idleUntil(() -> Boolean.TRUE.equals(finished.get()), 30_000));
        ApiMonitor monitor = new ApiMonitor();
        monitor.init(Device.app(), "2021001100000001");
        assertEquals("SN0001", monitor.getSn());
        assertEquals("DEV123", monitor.getBizTid());
    }

    @Test
    public void theDeviceAsTheServiceKnowsIt() throws Exception {
        assertTrue(initialize());
        DeviceAPI device = APIManager.getInstance().getDeviceAPI();
        // Every value matches a field the service was built with, except the status of 1.
        assertEquals("DEV123", device.getDeviceId());
        assertEquals(1, device.getDeviceStatus());
        assertEquals("5.2.0", device.getIoTSDKVersion());
        assertEquals("SN0001", device.getDeviceSn());
        assertEquals("IoTSvcStd_A0001", device.getProductKey());
    }
}
