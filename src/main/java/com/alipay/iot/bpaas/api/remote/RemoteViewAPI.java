package com.alipay.iot.bpaas.api.remote;

import android.content.Context;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;

/**
 * Remote views that the rendering engine of the BPaaS service app draws into this app.
 */
public interface RemoteViewAPI {
    /**
     * The result of initialization is delivered through callback, not by a return value.
     */
    void init(Context context, BPaaSInitCallback callback);

    BPaaSRemoteViewDelegate createRemoteViewDelegate(RemoteViewCallback callback);
}
