package com.alipay.iot.sdk;

import android.content.Context;

/**
 * Life cycle shared by the APIs that need nothing of the service to start: initialize keeps the context and the ISV
 * id and finishes at once.
 */
public abstract class BaseAPIImpl implements IoTAPI {
    protected Context mContext;
    protected String mIsvId;

    @Override
    public void initialize(Context context, String isvId) {
        mContext = context;
        mIsvId = isvId;
    }

    @Override
    public void initialize(Context context, String isvId, InitFinishCallback callback) {
        // The callback hears true before this method returns, on the caller's thread.
        initialize(context, isvId);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    @Override
    public void finallize() {
        // Only the context is cleared and mIsvId stays. The reconnect methods check mContext, so
        // after this they do nothing.
        mContext = null;
    }
}
