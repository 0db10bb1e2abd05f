/*
 * Stand-in for the iotiny rendering engine's remote view (see RemoteRocketEngine): an empty View that reports a
 * launch and a created rocket when it starts an app. Each call returns 0 while the view is legal, -1 after destroy.
 */
package com.alipay.iot.iotiny.cl.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alipay.iot.iotiny.cl.ICLRocket;
import com.alipay.iot.iotiny.cl.ICLViewCallback;
import com.alipay.iot.iotiny.cl.base.render.CLRenderMode;

import java.util.concurrent.atomic.AtomicInteger;

public class CLRemoteRocketView extends View {
    private static final AtomicInteger sIds = new AtomicInteger();

    private final ICLViewCallback viewCallback;
    private final String rocketId = "rocket_" + sIds.incrementAndGet();
    private CLRemoteRocket.IRemoteRocketListener listener;
    private boolean legal = true;

    public CLRemoteRocketView(Context context, CLRenderMode renderMode, ICLViewCallback viewCallback) {
        super(context);
        this.viewCallback = viewCallback;
    }

    public void setRemoteRocketListener(CLRemoteRocket.IRemoteRocketListener listener) {
        this.listener = listener;
    }

    public String getRemoteRocketId() {
        return rocketId;
    }

    public boolean isLegal() {
        return legal;
    }

    public int destroy() {
        if (!legal) {
            return -1;
        }
        legal = false;
        return 0;
    }

    public int fireEvent(String eventName, String json) {
        return legal ? 0 : -1;
    }

    public int postMessage(String eventName, Bundle bundle) {
        return legal ? 0 : -1;
    }

    /**
     * The engine reports the created rocket and the launch afterwards, on the main thread.
     */
    public int startApp(final ICLRocket.StartAppRequest request) {
        if (!legal || request == null) {
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRocketCreated(rocketId);
                }
                if (viewCallback != null) {
                    viewCallback.onLaunchStatusChanged(System.currentTimeMillis(), request.appId, 0, 0, "launched");
                }
            }
        });
        return 0;
    }
}
