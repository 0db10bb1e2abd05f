/*
 * Holds one service call: the api, appId, serviceCode, a private copy of params and a callback.
 * run converts params to a Bundle and passes everything to BpaasApi.callService. release clears
 * the fields under a class-wide lock, which TransactionRequest also holds while it forwards a
 * response to callback. bundleToString formats a Bundle for log lines.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApiRequest implements Runnable {
    
    public String tag;
    
    /**
     * params is copied into a new HashMap, so later changes to the caller's map do not reach this
     * request; a null map leaves it empty.
     */
    public ApiRequest(BpaasApi bPaaSApiImpl, String appId, String serviceCode, Map<String, Object> params, BPaaSCallback callback) {
        this.tag = this.getClass().getSimpleName();
        this.params = new HashMap<>();
        this.api = bPaaSApiImpl;
        this.appId = appId;
        this.serviceCode = serviceCode;
        if (params != null) {
            this.params.putAll(params);
        }
        this.callback = callback;
    }
    
    public BpaasApi api;
    
    public String appId;
    
    public String serviceCode;
    
    public Map<String, Object> params;
    public BPaaSCallback callback;
    
    @Override
    public void run() {
        BpasLog.info(tag, LogBuilder.newBuilder("[run] bPaaSApiImpl=").append(this.api).append(",params=").append(this.params).toString());
        BpaasApi bPaaSInnerApi = this.api;
        // After release the api is null, so run does nothing.
        if (bPaaSInnerApi != null) {
            Bundle bundle = BundleUtils.mapToBundle(params);
            bPaaSInnerApi.callService(this.appId, this.serviceCode, bundle, this.callback);
        }
    }
    
    public void release() {
        // Locks on ApiRequest.class, the same monitor TransactionRequest holds while calling
        // callback, so the callback is not cleared halfway through a delivery.
        synchronized (ApiRequest.class) {
            this.api = null;
            this.appId = null;
            this.serviceCode = null;
            this.params.clear();
            this.callback = null;
        }
    }
    
    public static String bundleToString(Bundle bundle) {
        if (null == bundle) {
            return null;
        }
        StringBuilder sb = new StringBuilder(123);
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object obj;
            if (sb.length() > 1) {
                sb.append(',');
            }
            obj = bundle.get(key);
            // String arrays are wrapped as lists so their elements print rather than the array's
            // identity text.
            if (obj instanceof String[]) {
                obj = Arrays.asList((String[]) obj);
            }
            sb.append(key).append('=').append(obj);
        }
        return sb.append('}').toString();
    }
}
