/*
 * Runs startBPaaSService and stopBPaaSService with a Map whose KEY_EXT_TYPE picks a component, and
 * checks both what appears in a real view tree and which calls the service app records. setUp
 * gives each test a fresh process, the service app, an Activity whose content view is the
 * FrameLayout root, and a successful init, in that order. The components are then started against
 * that root, and their stops are checked the same way.
 */
package com.alipay.iot.bpaas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alipay.iot.app.booth.module.BpaasBoothView;
import com.alipay.iot.bpaas.api.BPaaSApiTest.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.BPaaSServiceApp;
import support.Device;

/** The booth and AdContent components that startBPaaSService runs for a "type" in its Map form. */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {
    BPaaSServiceApp serviceApp = new BPaaSServiceApp(BPaaSApiTest.APP_ID);
    /**
     * The container the components draw into; the booth test checks its children.
     */
    FrameLayout root;

    @Before
    public void setUp() {
        new BPaaSApiTest().freshProcess();
        Device.installBPaaSServiceApp(serviceApp);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        assertEquals("success", BPaaSApiTest.init(BPaaSApiTest.APP_ID, new Bundle()));
    }

    /**
     * Polls up to ten seconds for any recorded service call that starts with the given text, since
     * calls reach the service asynchronously.
     */
    boolean serviceGot(String call) {
        return Device.idleUntil(() -> serviceApp.calls().stream().anyMatch(c -> c.startsWith(call)), 10_000);
    }

    @Test
    public void theBoothViewIsCreatedAndItsCommandsReachTheService() {
        Map<String, Object> params = new HashMap<>();
        // The booth type, with root under KEY_EXT_BOOTH_ROOT_VIEW, makes the start put a
        // BpaasBoothView as root's first child.
        params.put(BPaaSApi.KEY_EXT_TYPE, BPaaSApi.TYPE_COMPONENT_BOOTH_VALUE);
        params.put(BPaaSApi.KEY_EXT_BOOTH_ROOT_VIEW, root);
        Recorder recorder = new Recorder();
        BPaaSApi.getInstance().startBPaaSService(BPaaSApiTest.APP_ID, "boothScene", params, recorder);
        assertEquals(1000, recorder.await().getCode());
        assertTrue(root.getChildAt(0) instanceof BpaasBoothView);
        assertTrue(serviceGot("startService " + BPaaSApiTest.APP_ID + " boothScene"));
        // Starting the booth also sends command code 2000 to _BoothLocalService; the stop below
        // sends code 3.
        assertTrue(serviceGot("invoke " + BPaaSApiTest.APP_ID + " _BoothLocalService commandCode=2000"));

        // Stopping with the same params removes the booth view, leaving root empty.
        BPaaSApi.getInstance().stopBPaaSService(BPaaSApiTest.APP_ID, "boothScene", params, "", null);
        assertTrue(Device.idleUntil(() -> root.getChildCount() == 0, 5_000));
        assertTrue(serviceGot("invoke " + BPaaSApiTest.APP_ID + " _BoothLocalService commandCode=3"));
    }

    @Test
    public void adContentStagesReachTheService() {
        Map<String, Object> params = new HashMap<>();
        params.put(BPaaSApi.KEY_EXT_TYPE, BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE);
        // AdContent takes its view under "targetView" and its stage under "stage"; the result
        // bundle echoes the stage back.
        params.put("targetView", root);
        params.put("stage", "start");
        Recorder recorder = new Recorder();
        BPaaSApi.getInstance().startBPaaSService(BPaaSApiTest.APP_ID, "adScene", params, recorder);
        assertEquals(1000, recorder.await().getCode());
        assertEquals("start", recorder.response.getResult().getString("stage"));

        Map<String, Object> destroy = new HashMap<>();
        destroy.put(BPaaSApi.KEY_EXT_TYPE, BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE);
        // The stop sends the "destory" stage; afterwards the service holds two calls naming
        // adScene, the start and this stop.
        destroy.put("stage", "destory");
        BPaaSApi.getInstance().stopBPaaSService(BPaaSApiTest.APP_ID, "adScene", destroy, "", null);
        assertTrue(Device.idleUntil(() -> serviceApp.calls().stream().filter(c -> c.contains("adScene")).count() == 2,
            10_000));
    }
}
