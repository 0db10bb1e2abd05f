package com.alipay.iot.sdk.resource;

import com.alipay.iot.api.pojo.ResourceBaseInfo;

import java.util.List;

/**
 * Hears the resources delivered to a getter after the server announced a delivery.
 */
public interface ResourceDeliveryCallback {
    /**
     * getterId names the registration these resources were delivered for.
     */
    void onResourceDelivery(String getterId, List<ResourceBaseInfo> resources);
}
