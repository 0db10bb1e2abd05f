/*
 * IoTSdkExample initializes the APIManager singleton against an IoTServiceApp and an IoTKitApp
 * installed by Device, then prints the results of IPC, signing, config, OTA registration,
 * order-code and XP connection calls. Initialization must finish, marked by "1;" in done, before
 * the other APIs are used. Config and XP messages are asynchronous, so each is retried or waited
 * on through Device.idleUntil. The run ends with deinitialize.
 */
package example;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.newofflinepay.NewOfflinePayAPI;
import com.alipay.iot.sdk.ota.OTAAPI;
import com.alipay.iot.sdk.ota.OTAUpdateCallback;
import com.alipay.iot.sdk.ota.UpdateInfo;
import com.alipay.iot.sdk.security.SecurityAPI;
import com.alipay.iot.sdk.xpconnect.XPConnectAPI;
import com.alipay.iot.service.proto.GetSn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.IoTKitApp;
import standin.IoTServiceApp;
import support.Device;

/**
 * The IoT SDK's core jobs 1 to 4 (initialize, IPC, security, config) and feature jobs 1 to 3 (OTA, offline pay, XP
 * connection) against the IoT service app's stand-in, printing each result.
 * Run: mvn -q test -Dtest=IoTSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class IoTSdkExample {

    @Test
    public void run() throws Exception {
        IoTServiceApp service = new IoTServiceApp("DEV123", "SN0001", "PK001", "5.2.0");
        // All five actions are cleared before installing, so only the apps installed next serve
        // them.
        Device.withoutServiceApps(IoTServiceApp.ACTION, IoTServiceApp.CONFIG_ACTION, IoTServiceApp.MESSAGE_ACTION,
            IoTServiceApp.NETWORK_ACTION, IoTKitApp.ACTION);
        Device.installIoTServiceApp(service, "5.2.0", new IoTKitApp());
        // Set before initialize, so the config read under core 4 has a value to return.
        service.setConfig("volume", "5");

        APIManager api = APIManager.getInstance();
        final StringBuilder done = new StringBuilder();
        api.initialize(Device.app(), "2088000000000001", success -> {
            System.out.println("core 1 initFinished: " + success + ", activated=" + api.getIsActivated()
                + ", device id=" + api.getDeviceAPI().getDeviceId() + ", version=" + api.getVersion());
            done.append("1;");
        });
        // Initialization gets the longest limit of any wait in the run.
        Device.idleUntil(() -> done.indexOf("1;") >= 0, 30_000);

        // The call is made by method name with a null request and the reply class, and only its rv
        // field is printed.
        System.out.println("core 2 IPC SN: " + api.getIpcClientAPI()
            .IpcCallWithPb("xdevice_manager_get_sn", null, GetSn.XDeviceManagerGetSnResp.class).getRv());
        SecurityAPI security = api.getSecurityApi();
        System.out.println("core 3 sign(abc): " + security.securitySign("abc") + ", key id: " + security.getFaceKID());
        // getValue is itself the wait condition, so it is retried until the request is accepted.
        // The callback can come later, which is why the "4;" marker is waited for separately.
        Device.idleUntil(() -> api.getConfigAPI().getValue("volume", (ok, key, value) -> {
            System.out.println("core 4 config " + key + ": " + ok + " " + value);
            done.append("4;");
        }), 10_000);
        Device.idleUntil(() -> done.indexOf("4;") >= 0, 10_000);

        OTAAPI ota = api.getOtaAPI();
        String pkg = Device.app().getPackageName();
        // The printed value is register's own return; updates offered later go to the callback,
        // which always answers AUTO.
        System.out.println("feature 1 OTA register: " + ota.register(pkg, "app1", "1.0", null, false, null,
            new OTAUpdateCallback() {
                @Override
                public void handleUpdateBeforeDownload(UpdateInfo info) {
                    System.out.println("feature 1 OTA update offered: " + info);
                }

                @Override
                public OTAAPI.OTAInstallType handleUpdate(UpdateInfo info) {
                    return OTAAPI.OTAInstallType.AUTO;
                }
            }));
        // The update is offered only after registration, so there is a registered callback for the
        // package to receive it.
        service.offerUpdate(pkg, "2.0", "http://ota.example/app.apk", false);

        NewOfflinePayAPI pay = api.getNewOfflinePayAPI();
        NewOfflinePayAPI.OrderInfo order = new NewOfflinePayAPI.OrderInfo();
        order.orderNumber = "NO1";
        order.brief = "早餐";
        order.amount = "12.50";
        order.buyerId = "2088999";
        // The generated order code is fed straight back into parseOutTradeNo, so the printout
        // shows both the code and the number read back from it.
        NewOfflinePayAPI.GenOrderCodeResult code = pay.genOrderCode(order);
        System.out.println("feature 2 order code: " + code.errorcode + " " + code.orderCode + ", out-trade no: "
            + pay.parseOutTradeNo(code.orderCode).outTradeNo);

        XPConnectAPI xp = api.getXpConnectAPI();
        System.out.println("feature 3 XP activated=" + xp.isActivated() + ", product key=" + xp.getProductKey()
            + ", publish=" + xp.publish("thing.event.post", "{}", 1L, "{}"));
        xp.subscribe("thing.service.set", (method, body) -> System.out.println("feature 3 XP message: " + method + " " + body));
        // The push is retried until the service reports success; an exception counts as not yet
        // delivered.
        Device.idleUntil(() -> {
            try {
                return service.pushXpMessage("thing.service.set", "{\"on\":true}", new byte[0]);
            } catch (Exception e) {
                return false;
            }
        }, 5_000);
        Device.idleUntil(() -> false, 300);
        // Called last, after the short pause lets any XP message print.
        api.deinitialize();
    }
}
