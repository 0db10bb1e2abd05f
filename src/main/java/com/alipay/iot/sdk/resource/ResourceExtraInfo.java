/*
 * Immutable key and value pair of Strings; both fields are final and set only by the constructor.
 */
package com.alipay.iot.sdk.resource;

public class ResourceExtraInfo {
    private final String key;
    private final String value;

    public ResourceExtraInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
