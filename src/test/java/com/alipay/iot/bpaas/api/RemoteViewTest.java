/*
 * Walks one remote view through its life: init of the RemoteViewAPI, a delegate whose callback
 * writes every event into heard, startApp, a render, an event and a message to the local side,
 * then destroy. The callback asks for surface render mode. Init reports before it returns, since
 * heard's first entry is read right after the call, while rendering is awaited by polling. After
 * destroy the delegate refuses further events.
 */
package com.alipay.iot.bpaas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.remote.BPaaSRemoteViewDelegate;
import com.alipay.iot.bpaas.api.remote.RemoteViewAPI;
import com.alipay.iot.bpaas.api.remote.RemoteViewCallback;
import com.alipay.iot.bpaas.api.remoteview.RemoteViewStartAppRequest;
import com.alipay.iot.bpaas.api.remoteview.RenderMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import support.Device;

/** The remote-view API over the rendering engine that the BPaaS service app hosts. */
@RunWith(RobolectricTestRunner.class)
public class RemoteViewTest {

    @Test
    public void aRemoteViewStartsRendersTakesEventsAndIsDestroyed() {
        List<String> heard = new CopyOnWriteArrayList<>();
        RemoteViewAPI api = BPaaSApi.getInstance().getRemoteViewAPI();
        api.init(Device.app(), new BPaaSInitCallback() {
            @Override
            public void onSuccess() {
                heard.add("init");
            }

            @Override
            public void onFail(String subCode) {
                heard.add("init fail " + subCode);
            }
        });
        // Read at once without waiting, so init's callback must have run before init returned.
        assertEquals("init", heard.get(0));

        BPaaSRemoteViewDelegate delegate = api.createRemoteViewDelegate(new RemoteViewCallback() {
            @Override
            public RenderMode getRenderMode() {
                return RenderMode.surface;
            }

            @Override
            public void onRocketViewDisconnected() {
                heard.add("disconnected");
            }

            @Override
            public void onRemoteViewCreated(String rocketId) {
                heard.add("created");
            }

            @Override
            public void onRemoteViewRender(boolean success) {
                heard.add("render " + success);
            }

            @Override
            public void onRemoveViewRenderError(String errorCode, int rocketError, String errorMessage) {
                heard.add("error " + errorCode);
            }

            @Override
            public void onReceiveMessage(String eventName, Bundle bundle) {
                heard.add("message " + eventName);
            }
        });
        RemoteViewStartAppRequest request = new RemoteViewStartAppRequest();
        request.setAppId("2021001100000002");
        assertTrue(delegate.startApp(request));
        // The render result arrives asynchronously; by the time it has, onRemoteViewCreated must
        // have been heard too.
        assertTrue(Device.idleUntil(() -> heard.contains("render true"), 5_000));
        assertTrue(heard.contains("created"));
        assertTrue(delegate.fireEvent("AppShow", "{}"));
        assertTrue(delegate.postMessageToLocal("refresh", new Bundle()));
        assertTrue(delegate.destroy());
        // Once destroyed, fireEvent returns false.
        assertFalse(delegate.fireEvent("AppShow", "{}"));
    }
}
