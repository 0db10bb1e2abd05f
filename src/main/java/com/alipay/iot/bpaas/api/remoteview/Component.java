/*
 * Base for the components that ComponentManager hands out. start runs one with a callback for its
 * response, stop ends one without a callback, getView exposes the view it shows if any, and
 * release frees what it holds. componentName defaults to the simple class name.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.view.ViewGroup;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;

import java.util.Map;

public abstract class Component {
    public String componentName = getClass().getSimpleName();

    public abstract void start(String appId, String serviceCode, Map<String, Object> params, BPaaSCallback callback);

    public abstract ViewGroup getView();

    public abstract void stop(String appId, String sceneName, Map<String, Object> params);

    public abstract void release();
}
