/*
 * Maps the entry points inherited from BaseBpaasApi onto four abstract hooks that a subclass
 * implements. initApp goes to startApp with a BPaaSInitCallback, startApp with a BPaaSCallback
 * goes to startAppV2, callService goes to runEntry and stopService goes to stopEntry. Every
 * override passes its arguments through in the same order and keeps no state, so threading and
 * timeout handling are left entirely to the subclass.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;

/**
 * Base of a BPaaS backend that runs the apps itself: the BpaasApi calls go to its start, run and stop entries.
 */
public abstract class BaseService extends BaseBpaasApi {

    public BaseService(Context context, String tag) {
        super(context, tag);
    }

    public abstract void startApp(String appId, AppInfo appInfo, Bundle extInfo, long timeoutMS,
                                  BPaaSInitCallback callback);

    public abstract void startAppV2(String appId, AppInfo appInfo, Bundle extInfo, long timeoutMS,
                                    BPaaSCallback callback);

    /**
     * Starts an entry (service) of an inited app; returns the session id.
     */
    public abstract String runEntry(String appId, String entry, Bundle params, BPaaSCallback callback);

    public abstract void stopEntry(String sessionId, String appId, String entry, Bundle params,
                                   BPaaSCallback callback);

    @Override
    public void initApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSInitCallback callback) {
        // The callback type picks the overload: a BPaaSInitCallback selects the abstract startApp,
        // not this class's startApp that takes a BPaaSCallback, so the call does not recurse.
        startApp(appId, appInfo, args, timeout, callback);
    }

    @Override
    public void startApp(String appId, AppInfo appInfo, Bundle args, long timeout, BPaaSCallback callback) {
        startAppV2(appId, appInfo, args, timeout, callback);
    }

    @Override
    public String callService(String appId, String serviceCode, Bundle params, BPaaSCallback callback) {
        // The serviceCode is used as the entry name. The session id from runEntry is returned
        // unchanged, and it is the value stopService takes as its sessionId.
        return runEntry(appId, serviceCode, params, callback);
    }

    @Override
    public void stopService(String sessionId, String appId, String serviceCode, Bundle params, BPaaSCallback callback) {
        stopEntry(sessionId, appId, serviceCode, params, callback);
    }
}
