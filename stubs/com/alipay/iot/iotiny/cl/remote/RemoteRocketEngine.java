/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. init binds at once and reports success; a CLRemoteRocketView starts an app by reporting a
 * successful launch and a created rocket; nothing is rendered.
 */
package com.alipay.iot.iotiny.cl.remote;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.iotiny.cl.callback.ICLCallback;

public class RemoteRocketEngine {
    private static final RemoteRocketEngine sInstance = new RemoteRocketEngine();

    private volatile boolean bound;
    private RemoteRocketEngineCallbackAbs engineCallback;
    private String hostPackage;

    public static RemoteRocketEngine getInstance() {
        return sInstance;
    }

    public boolean isBound() {
        return bound;
    }

    public void tryBindRocketService() {
        bound = true;
        if (engineCallback != null) {
            engineCallback.onServiceConnectChanged(new ComponentName(hostPackage, "RemoteRocketService"), true);
        }
    }

    /**
     * Returns 0 and reports success; -1 without a context.
     */
    public int init(Context context, boolean debug, String hostPackage, RemoteRocketEngineCallbackAbs engineCallback,
                    ICLCallback<Boolean> callback, Bundle extras) {
        if (context == null) {
            return -1;
        }
        this.hostPackage = hostPackage;
        this.engineCallback = engineCallback;
        tryBindRocketService();
        if (callback != null) {
            callback.onSuccess(true);
        }
        return 0;
    }
}
