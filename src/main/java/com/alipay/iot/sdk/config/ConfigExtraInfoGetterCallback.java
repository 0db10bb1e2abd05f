package com.alipay.iot.sdk.config;

import java.util.Map;

/**
 * Gives the IoT service app extra information about this client when it asks for it.
 */
public interface ConfigExtraInfoGetterCallback {
    Map<String, String> onExtraInfoGet();
}
