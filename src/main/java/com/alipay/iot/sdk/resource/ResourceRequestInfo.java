package com.alipay.iot.sdk.resource;

import android.os.Bundle;

/**
 * A resource that a getter asks for: its id, the version it has, and extra query values (Strings).
 */
public class ResourceRequestInfo {
    public String identify;
    public String version;
    private final Bundle resourceExtra;

    public ResourceRequestInfo(String identify, String version, Bundle resourceExtra) {
        this.identify = identify;
        this.version = version;
        // Kept, not copied: later changes to the Bundle show through getResourceExtra.
        this.resourceExtra = resourceExtra;
    }

    public Bundle getResourceExtra() {
        return resourceExtra;
    }
}
