/*
 * BPaaSExample runs the BPaaSApi singleton through init, an IPC listener, a start, invoke and stop
 * session, and subscribe and unsubscribe, against a BPaaSServiceApp installed by Device, printing
 * each result. Each response callback appends its job name and a semicolon to done, and await
 * waits for that marker before the next step. The session id from startBPaaSService is passed to
 * invoke and stop. At the end the service app is installed again and the old binder is killed.
 */
package example;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BPaaSServiceApp;
import support.Device;
import support.RemoteBinder;

/**
 * The BPaaS client's jobs 1 to 5 against the BPaaS service app's stand-in, printing each result.
 * Run: mvn -q test -Dtest=BPaaSExample
 */
@RunWith(RobolectricTestRunner.class)
public class BPaaSExample {
    /**
     * The same id is given to the service app's constructor, init and every service call.
     */
    static final String APP_ID = "2021001100000001";

    /**
     * Each job appends "name;"; the trailing semicolon keeps one job's marker from matching inside
     * another's.
     */
    final StringBuilder done = new StringBuilder();

    /**
     * Returns a callback that prints every response and event for the job, but marks the job done
     * only on a response.
     */
    BPaaSCallback print(final String job) {
        return new BPaaSCallback() {
            @Override
            public void onResponse(BPaaSResponse response) {
                System.out.println(job + " response: code=" + response.getCode() + " subCode=" + response.getSubCode()
                    + " result=" + response.getResult());
                done.append(job).append(';');
            }

            @Override
            public void onEvent(String eventId, String data, Bundle extra) {
                System.out.println(job + " event: " + eventId + " " + data);
            }
        };
    }

    void await(String job) {
        // The wait's result is not asserted, so a job that never answers only delays the run; it
        // does not fail it.
        Device.idleUntil(() -> done.indexOf(job + ";") >= 0, 20_000);
    }

    @Test
    public void run() {
        BPaaSServiceApp serviceApp = new BPaaSServiceApp(APP_ID);
        Device.withoutServiceApps(BPaaSServiceApp.ACTION);
        RemoteBinder binder = Device.installBPaaSServiceApp(serviceApp);

        BPaaSApi api = BPaaSApi.getInstance();
        // Both onSuccess and onFail mark job 1, so the run continues whether init succeeds or
        // fails.
        api.init(Device.app(), APP_ID, "1.0.0", new Bundle(), new BPaaSInitCallback() {
            @Override
            public void onSuccess() {
                System.out.println("1 init: success");
                done.append("1;");
            }

            @Override
            public void onFail(String subCode) {
                System.out.println("1 init: fail " + subCode);
                done.append("1;");
            }
        });
        await("1");
        api.addIpcListener(new IpcListener() {
            @Override
            public void onConnected(IpcChannel channel) {
                System.out.println("5 ipc: connected");
            }

            @Override
            public void onDisconnected(IpcChannel channel) {
                System.out.println("5 ipc: disconnected");
            }

            @Override
            public void onConnectionFailed(IpcChannel channel) {
                System.out.println("5 ipc: connection failed");
            }
        });

        Bundle args = new Bundle();
        args.putString("amount", "0.01");
        // The session id comes back at once, before the start response, and is reused by invoke
        // and stop.
        String sessionId = api.startBPaaSService(APP_ID, "pay", args, print("2 start"));
        System.out.println("2 start: session " + sessionId);
        await("2 start");

        api.invoke(APP_ID, "print", new java.util.HashMap<>(), sessionId, print("3 invoke"));
        await("3 invoke");
        api.stopBPaaSService(APP_ID, "pay", new Bundle(), sessionId, print("3 stop"));
        await("3 stop");

        api.subscribe(APP_ID, "NFC_CASHIER_EVENT", null,
            (topic, data, extra) -> System.out.println("4 subscribed event: " + topic + " " + data));
        // The push is the wait condition, so it is retried until the service reports it was
        // delivered.
        Device.idleUntil(() -> serviceApp.push("NFC_CASHIER_EVENT", "card-0001", null), 5_000);
        Device.idleUntil(() -> false, 300);
        api.unsubscribe(APP_ID, "NFC_CASHIER_EVENT");
        Device.idleUntil(() -> false, 300);
        // The value printed shows whether a push made after unsubscribe was still delivered.
        System.out.println("4 push after unsubscribe delivered: " + serviceApp.push("NFC_CASHIER_EVENT", "card-0002", null));

        Device.installBPaaSServiceApp(serviceApp);
        // The app is installed again before the old binder is killed, and the 2_000 wait gives the
        // client time to react before the test ends.
        binder.kill();
        Device.idleUntil(() -> false, 2_000);
    }
}
