package com.alipay.iot.bpaas.api.service;

import android.os.Bundle;

/**
 * A caller's callback for a BPaaS service call: events while it runs, then one response.
 */
public interface BPaaSCallback {
    /**
     * The final result, after any events.
     */
    void onResponse(BPaaSResponse response);

    /**
     * May arrive any number of times before onResponse.
     */
    void onEvent(String eventId, String data, Bundle extra);
}
