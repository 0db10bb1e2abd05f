/*
 * Asynchronous configuration access. Reads answer through callbacks. Change notifications are
 * registered per key and callback, and the same key and callback object must be given again to
 * unregister. Pending reads are cancelled by their callback object.
 */
package com.alipay.iot.sdk.config;

import com.alipay.iot.sdk.IoTAPI;

import java.util.List;
import java.util.Map;

/**
 * The device's configuration values, kept by the IoT service app.
 */
public interface ConfigAPI extends IoTAPI {
    boolean getValue(String key, GetConfigCallback callback);

    void cancelGetValue(GetConfigCallback callback);

    void registerValueChangedNotification(String key, ConfigValueChangedCallback callback);

    void unregisterValueChangedNotification(String key, ConfigValueChangedCallback callback);

    boolean getValuePrecisely(List<String> keys, Map<String, String> otherKeys, GetConfigMultiCallback callback);

    void registerExtraInfoGetter(ConfigExtraInfoGetterCallback callback);
}
