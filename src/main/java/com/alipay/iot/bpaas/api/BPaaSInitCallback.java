package com.alipay.iot.bpaas.api;

/**
 * Result of BPaaSApi.init: success, or the sub code (E69xxx) of the failure.
 */
public interface BPaaSInitCallback {
    void onSuccess();

    /**
     * The sub code arrives as a String, so compare it as text.
     */
    void onFail(String subCode);
}
