/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. See RemoteRocketEngine for what it does.
 */
package com.alipay.iot.iotiny.cl.remote;

import android.content.ComponentName;

import com.alipay.iot.iotiny.cl.ICLNativeCallback;
import com.alipay.iot.iotiny.cl.ICLRocket;
import com.alipay.iot.iotiny.cl.callback.ICLCallback;

public abstract class RemoteRocketEngineCallbackAbs {
    public abstract void fetchPkg(ICLRocket.StartAppRequest request, ICLCallback<ICLNativeCallback.Pkg> callback);

    public abstract int executeOn(int threadId, Runnable task);

    public abstract void onError(int major, String minor, int subCode, int detailCode, String detail);

    public abstract void onReport(String msg);

    public abstract void onLog(int level, String tag, String msg);

    public abstract void onServiceConnectChanged(ComponentName componentName, boolean connected);
}
