package com.alipay.iot.sdk.event;

import java.util.Map;

/**
 * The host's receiver of the SDK's own events (set with APIManager.setSDKEventReporter).
 */
public interface ISDKEventReporter {
    void behavior(String eventId, Map<String, String> params);
}
