package com.alipay.iot.sdk.app;

import com.alipay.iot.sdk.BaseAPIImpl;

public class TinyAppAPIImpl extends BaseAPIImpl implements TinyAppAPI {

    /**
     * Starts again with the context and ISV id of the last initialize, after an older service reconnected.
     */
    public void registerReconnect() {
        // This does nothing after finallize, which clears mContext. mIsvId is kept from the last
        // initialize.
        if (mContext != null) {
            initialize(mContext, mIsvId);
        }
    }
}
