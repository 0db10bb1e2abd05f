package com.alipay.iot.sdk.resource;

import android.os.Bundle;

/**
 * Gives the extra query values (Strings) that go with a resource query.
 */
public interface ResourceExtraGetter {
    /**
     * Values are read as Strings; put only Strings in the Bundle.
     */
    Bundle getExtras();
}
