package com.alipay.iot.sdk.appdistribution;

import com.alipay.iot.sdk.BaseAPIImpl;
import com.alipay.iot.service.IWorker2ServiceInterface;

public class AppDistributionAPIImpl extends BaseAPIImpl implements AppDistributionAPI {
    /**
     * Null until the first reconnect. finallize does not clear it.
     */
    private IWorker2ServiceInterface mService;

    /**
     * Keeps the IoT service app's binder pool after it reconnected.
     */
    public void reconnect(IWorker2ServiceInterface service) {
        mService = service;
    }
}
