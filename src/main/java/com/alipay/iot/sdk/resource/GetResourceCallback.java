/*
 * Receives whether a resource query succeeded, and the resources it returned.
 */
package com.alipay.iot.sdk.resource;

import com.alipay.iot.api.pojo.ResourceBaseInfo;

import java.util.List;

public interface GetResourceCallback {
    void onGetResource(boolean success, List<ResourceBaseInfo> resources);
}
