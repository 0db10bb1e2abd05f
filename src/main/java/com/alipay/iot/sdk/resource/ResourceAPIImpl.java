/*
 * Return values and callback behavior are the controller's own and pass through unchanged; this
 * class adds no checks or state of its own beyond the controller and the stored service interface.
 * Setup comes from initialize, which must give the controller its context.
 */
package com.alipay.iot.sdk.resource;

import android.content.Context;

import com.alipay.iot.api.pojo.ResourceEventInfo;
import com.alipay.iot.sdk.BaseAPIImpl;
import com.alipay.iot.sdk.lite.LiteActivateInfo;
import com.alipay.iot.sdk.lite.resource.ResourceDataController;
import com.alipay.iot.service.IWorker2ServiceInterface;

import java.util.List;

/**
 * The resource API over the lite transport: every call goes to a ResourceDataController.
 */
public class ResourceAPIImpl extends BaseAPIImpl implements ResourceAPI {
    /**
     * One controller per instance, created with the object and final, so every call on this
     * instance reaches the same controller.
     */
    private final ResourceDataController mController = new ResourceDataController();
    private IWorker2ServiceInterface mService;

    @Override
    public void initialize(Context context, String isvId) {
        // The base setup with the context and ISV id runs first, and only then does the controller
        // receive the same context.
        super.initialize(context, isvId);
        mController.initial(context);
    }

    /**
     * Keeps the IoT service app's binder pool after it reconnected.
     */
    public void reconnect(IWorker2ServiceInterface service) {
        mService = service;
    }

    @Override
    public boolean activeLiteBio(LiteActivateInfo activateInfo) {
        // The activation info goes to the controller as given, including its liteActiveEnabled
        // flag and both host infos.
        return mController.activeLiteBio(activateInfo);
    }

    @Override
    public int getResource(String getterId, GetResourceCallback callback) {
        return mController.getResource(getterId, callback);
    }

    @Override
    public int getResource(String getterId, List<ResourceRequestInfo> requestInfos, boolean focusUpdate,
                           GetResourceCallback callback) {
        // The request list and focusUpdate are passed as given; this overload differs from the
        // two-argument one only in these extra inputs.
        return mController.getResource(getterId, requestInfos, focusUpdate, callback);
    }

    @Override
    public int cancelGetResource(String getterId, GetResourceCallback callback) {
        return mController.cancelGetResource(getterId, callback);
    }

    @Override
    public int registerResourceDeliveryNotification(String getterId, String callbackId, ResourceExtraGetter getter,
                                                    ResourceDeliveryCallback callback) {
        // The extra getter and the delivery callback are handed to the controller; unregister
        // takes only getterId and callbackId, so those two name the registration.
        return mController.registerResourceDeliveryNotification(getterId, callbackId, getter, callback);
    }

    @Override
    public int unregisterResourceDeliveryNotification(String getterId, String callbackId) {
        return mController.unregisterResourceDeliveryNotification(getterId, callbackId);
    }

    @Override
    public void reportResourceEventState(ResourceEventInfo eventInfo) {
        mController.reportResourceEventState(eventInfo);
    }
}
