/*
 * Answers ConfigAPI.getValue with a success flag, the key and its value.
 */
package com.alipay.iot.sdk.config;

public interface GetConfigCallback {
    void onGetValue(boolean success, String key, String value);
}
