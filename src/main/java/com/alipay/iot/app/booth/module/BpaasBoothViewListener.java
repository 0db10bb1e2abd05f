package com.alipay.iot.app.booth.module;

/**
 * Told when the booth view lost its connection to the BPaaS service app.
 */
public interface BpaasBoothViewListener {
    /**
     * Called when the connection drops; no argument says why.
     */
    void onDisconnected();
}
