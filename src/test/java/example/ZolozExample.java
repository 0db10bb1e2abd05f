/*
 * Runs several face-pay client operations through one ZolozImpl under Robolectric, against
 * SmileServiceApp and ScanServiceApp objects installed as the smile and scan service apps, and
 * prints each result. Every other service action is made unbindable first. A shared StringBuilder
 * collects one marker per finished step ("1;", "2;", "6;"), and Device.idleUntil runs the main
 * looper until that marker appears, so the steps run in order. Where a step needs an action on the
 * service side, such as completing a verify or scanning a code, idleUntil retries that action
 * until it reports success.
 */
package example;

import com.alipay.zoloz.scan2pay.ScanCallback;
import com.alipay.zoloz.smile2pay.event.SmileEvent;
import com.alipay.zoloz.smile2pay.internal.ZolozImpl;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import com.alipay.zoloz.smile2pay.verify.VerifyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.ScanServiceApp;
import standin.SmileServiceApp;
import support.Device;

/**
 * The face-pay client's jobs 1, 2, 6 and 9 on a ZolozImpl, against the smile and scan service apps' stand-ins,
 * printing each result.
 * Run: mvn -q test -Dtest=ZolozExample
 */
@RunWith(RobolectricTestRunner.class)
public class ZolozExample {

    @Test
    public void run() throws Exception {
        SmileServiceApp smile = new SmileServiceApp("SN0001");
        ScanServiceApp scan = new ScanServiceApp();
        Device.withoutServiceApps(SmileServiceApp.ACTION, ScanServiceApp.ACTION);
        Device.installSmileApp(smile, scan);

        ZolozImpl zoloz = new ZolozImpl(Device.app());
        // The logger is static, stays set for the whole run and is cleared at the end. Only
        // messages that start with bindService are printed.
        ZolozImpl.setLogger((priority, tag, msg, tr) -> {
            if (msg.startsWith("bindService")) {
                System.out.println("9 log: " + tag + " " + msg);
            }
        });
        // A StringBuilder rather than a local flag, because the lambdas can only capture
        // effectively final variables, and appending still records that a step finished.
        final StringBuilder done = new StringBuilder();
        zoloz.setConnectCallback((connected, name) -> System.out.println("1 connected: " + connected));
        Map<String, Object> merchant = new HashMap<>();
        merchant.put("merchantId", "M001");
        // install and getMetaInfo take the same merchant map, whose only entry is merchantId.
        zoloz.install(merchant);
        zoloz.getMetaInfo(merchant, (metaInfo, errInfo) -> {
            System.out.println("1 meta info: " + metaInfo + " " + errInfo);
            done.append("1;");
        });
        Device.idleUntil(() -> done.indexOf("1;") >= 0, 30_000);

        zoloz.verify("zim-1", null, new VerifyCallback() {
            @Override
            public void onResponse(Smile2PayResponse response) {
                System.out.println("2 verify: " + response);
                done.append("2;");
            }
        });
        // completeVerify is retried until it reports true, and only then is the verify callback
        // awaited.
        Device.idleUntil(() -> smile.completeVerify(true), 10_000);
        Device.idleUntil(() -> done.indexOf("2;") >= 0, 10_000);

        zoloz.register(new HashMap<>(), new ScanCallback() {
            @Override
            public void onEvent(String code, String msg) {
                System.out.println("6 scan event: " + code + " " + msg);
            }

            @Override
            public void onResult(String qrCode, String extInfo) {
                System.out.println("6 scanned: " + qrCode);
                done.append("6;");
            }
        });
        // scan may throw or return 0 until the register call has reached the scan service. Both
        // count as not yet, and the call is retried until it returns a positive value.
        Device.idleUntil(() -> {
            try {
                return scan.scan("281234567890") > 0;
            } catch (Exception e) {
                return false;
            }
        }, 10_000);
        Device.idleUntil(() -> done.indexOf("6;") >= 0, 10_000);

        zoloz.register(event -> System.out.println("9 smile event: " + event));
        zoloz.registerOperationEvent(event -> System.out.println("9 operation event: " + event));
        // Waits until the smile service has recorded a registerOperation call, so the two pushes
        // below have listeners to reach.
        Device.idleUntil(() -> smile.calls().stream().anyMatch(c -> c.startsWith("registerOperation")), 10_000);
        smile.pushEvent(new SmileEvent(SmileEvent.STATUS_PAYMENT_TIMEOUT, "0", "payment timed out"));
        smile.pushOperation(new SmileEvent(SmileEvent.OPERATION_ACTION, "1", "tap"));
        // Clears the static logger so that later code in the same JVM does not print through it.
        ZolozImpl.setLogger(null);
    }
}
