package com.alipay.iot.sdk.api;

/**
 * Told when APIManager.initialize has finished; success means the device is activated.
 */
public interface InitFinishCallback {
    /**
     * This is called with false at once when the service app is missing or the initialize threw.
     */
    void initFinished(boolean success);
}
