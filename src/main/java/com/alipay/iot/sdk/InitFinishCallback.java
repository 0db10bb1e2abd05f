package com.alipay.iot.sdk;

/**
 * Told when an initialize has finished; for APIManager, success means the device is activated.
 */
public interface InitFinishCallback {
    /**
     * BaseAPIImpl calls this with true before its initialize returns.
     */
    void initFinished(boolean success);
}
