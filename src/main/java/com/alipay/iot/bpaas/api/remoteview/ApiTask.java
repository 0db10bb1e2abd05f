/*
 * Holds one service call (context, api, app id, service code, parameters and callback) as a
 * Runnable. run turns the parameter map into a Bundle and passes it, with the stored callback, to
 * the api's callService. release clears every field under the ApiTask.class lock, which
 * TransactionTask also holds while it delivers a response, so a released task neither calls the
 * service nor reports back.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApiTask implements Runnable {
    public String tag = this.getClass().getSimpleName();

    public Context context;
    public BpaasApi api;
    public String appId;
    public String serviceCode;
    public Map<String, Object> params = new HashMap<>();

    public BPaaSCallback callback;

    public ApiTask(Context context, BpaasApi api, String appId, String serviceCode, Map<String, Object> params, BPaaSCallback callback) {
        this.context = context;
        this.api = api;
        this.appId = appId;
        this.serviceCode = serviceCode;
        // The params are copied into the task's own map, so later changes to the caller's map do
        // not reach the call, and null params leave the map empty.
        if (null != params) {
            this.params.putAll(params);
        }
        this.callback = callback;
    }

    /**
     * 获取bundle的打印信息
     */
    public static String bundleToString(Bundle bundle) {
        if (null == bundle) {
            return null;
        }
        StringBuilder builder = new StringBuilder(123);
        Object value;
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // A comma goes between entries, because once the first key=value is written the length
            // is above one. For a="x" and b={"p","q"} the text reads a=x,b=[p, q]}, with entries
            // in keySet order.
            if (builder.length() > 1) {
                builder.append(',');
            }
            value = bundle.get(key);
            // String arrays are turned into lists so that they print their elements rather than an
            // array reference.
            if (value instanceof String[]) {
                value = Arrays.asList((String[]) value);
            }
            builder.append(key).append('=').append(value);
        }
        builder.append('}');
        return builder.toString();
    }

    public void release() {
        synchronized (ApiTask.class) {
            this.context = null;
            this.api = null;
            this.appId = null;
            this.serviceCode = null;
            this.params.clear();
            this.callback = null;
        }
    }

    @Override
    public void run() {
        BpasLog.info(tag, LogBuilder.newBuilder("[run] bPaaSApiImpl=").append(api).append(",params=").append(params).toString());
        // After release the api field is null, so running a released task does nothing.
        if (api != null) {
            api.callService(appId, serviceCode, BundleUtils.mapToBundle(params), callback);
        }
    }
}
