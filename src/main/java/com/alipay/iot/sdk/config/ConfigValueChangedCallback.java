/*
 * Registered per key through ConfigAPI; it receives the key and its new value.
 */
package com.alipay.iot.sdk.config;

public interface ConfigValueChangedCallback {
    void onValueChanged(String key, String value);
}
