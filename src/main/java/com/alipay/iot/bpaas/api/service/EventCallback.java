package com.alipay.iot.bpaas.api.service;

import android.os.Bundle;

/**
 * Hears the events that the BPaaS service app pushes on a subscribed topic.
 */
public interface EventCallback {
    /**
     * The topic names which subscription the event belongs to, so one callback can serve several
     * topics.
     */
    void onEvent(String topic, String data, Bundle extra);
}
