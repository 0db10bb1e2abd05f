package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.EventCallback;

/**
 * Holds the api, and the topic subscriptions made through it with the pushes they receive.
 */
public interface ApiAware {
    void setApi(BpaasApi bpaasApi);

    void unsubscribe(String appId, String topic);

    void onPush(String topic, String data, Bundle extra);

    void subscribe(String appId, String topic, Bundle extInfo, EventCallback callback);
}
