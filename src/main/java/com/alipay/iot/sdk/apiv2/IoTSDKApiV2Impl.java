package com.alipay.iot.sdk.apiv2;

import com.alipay.iot.sdk.BaseAPIImpl;

public class IoTSDKApiV2Impl extends BaseAPIImpl implements IoTSDKApiV2 {

    /**
     * Starts again with the context and ISV id of the last initialize, after the service reconnected.
     */
    public void reconnect() {
        // This does nothing after finallize, which clears mContext. mIsvId is kept from the last
        // initialize.
        if (mContext != null) {
            initialize(mContext, mIsvId);
        }
    }
}
