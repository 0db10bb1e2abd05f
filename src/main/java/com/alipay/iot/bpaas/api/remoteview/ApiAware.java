package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.EventCallback;

/**
 * Gives a component the api and a way to publish events.
 */
public interface ApiAware {
    void setApi(BpaasApi bpaasApi);

    void publish(String type, String action);

    void publishWithData(String appId, String type, Bundle data);

    void publishWithCallback(String appId, String type, Bundle data, EventCallback callback);
}
