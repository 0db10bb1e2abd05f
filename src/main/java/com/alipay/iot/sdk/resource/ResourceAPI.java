package com.alipay.iot.sdk.resource;

import com.alipay.iot.api.pojo.ResourceEventInfo;
import com.alipay.iot.sdk.IoTAPI;
import com.alipay.iot.sdk.lite.LiteActivateInfo;

import java.util.List;

/**
 * Resources (content, models, packages) that the server delivers to this device, and the reports of their states.
 */
public interface ResourceAPI extends IoTAPI {
    /**
     * Connects the lite RPC and MQTT transport that the resource queries and delivery notices go over.
     */
    boolean activeLiteBio(LiteActivateInfo activateInfo);

    /**
     * Same query as the longer form, without request infos.
     */
    int getResource(String getterId, GetResourceCallback callback);

    int getResource(String getterId, List<ResourceRequestInfo> requestInfos, boolean focusUpdate,
                    GetResourceCallback callback);

    /**
     * Takes the getterId and callback that getResource was given.
     */
    int cancelGetResource(String getterId, GetResourceCallback callback);

    /**
     * The getter supplies the extra query values each time a delivery is fetched.
     */
    int registerResourceDeliveryNotification(String getterId, String callbackId, ResourceExtraGetter getter,
                                             ResourceDeliveryCallback callback);

    /**
     * Removal is by getterId and callbackId, so callbackId tells one getter's registrations apart.
     */
    int unregisterResourceDeliveryNotification(String getterId, String callbackId);

    void reportResourceEventState(ResourceEventInfo eventInfo);
}
