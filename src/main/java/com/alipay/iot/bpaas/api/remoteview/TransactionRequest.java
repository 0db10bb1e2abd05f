/*
 * Extends ApiRequest so the call is posted to TaskExecutor as a tracked transaction. When run, it
 * passes its own responseCallback to callService instead of the caller's callback. On a response
 * it removes the transaction by id, tells ComponentManager the ad content was removed if the stage
 * was the destroy stage, and then forwards the response to the caller's callback.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.Map;

public class TransactionRequest extends ApiRequest {
    
    public TransactionRequest(BpaasApi bPaaSInnerApi, String appId, String serviceCode, Map<String, Object> params, BPaaSCallback callback) {
        super(bPaaSInnerApi, appId, serviceCode, params, callback);
    }
    
    public String mTransactionId;
    
    public volatile String stage;
    
    public final BPaaSCallback responseCallback = new BPaaSCallback() {
        @Override
        public void onEvent(String eventId, String data, Bundle extra) {
        }
        
        @Override
        public void onResponse(BPaaSResponse response) {
            String transactionId;
            // doTransaction holds this same lock until it has stored the id, so a response that
            // arrives first waits here and reads the assigned id.
            synchronized (TransactionRequest.this) {
                transactionId = mTransactionId;
            }
            BpasLog.info(TransactionRequest.this.tag, LogBuilder.newBuilder("[response] this.mTransactionId=").append(transactionId).append("，response=").append(response).append(",bundle=")
                    .append(bundleToString(response.getResult())).toString());
            TaskExecutor.getInstance().removeTransaction(transactionId);
            BpasLog.info(TransactionRequest.this.tag, LogBuilder.newBuilder("stage: ").append(stage).toString());
            // stage is set in run from params before callService, so by the time a response
            // arrives it holds the stage of this call.
            if (!TextUtils.isEmpty(stage) && stage.equals(AdContentComponent.STAGE_DESTROY)) {
                ComponentManager.getInstance().onAdContentRemoved(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE);
            }
            // release clears callback under the same lock, so the null check and the call cannot
            // interleave with it.
            synchronized (ApiRequest.class) {
                if (null != callback) {
                    callback.onResponse(response);
                }
            }
        }
    };
    
    public synchronized void doTransaction() {
        // The id is assigned after posting, under this request's lock, so a response that arrives
        // very fast waits for it.
        this.mTransactionId = TaskExecutor.getInstance().postTask(this, "b");
        BpasLog.info(TransactionRequest.this.tag, LogBuilder.newBuilder("[doTransaction] mTransactionId=").append(this.mTransactionId).toString());
    }
    
    @Override
    public void run() {
        if (this.api != null) {
            // Expects params "stage" to be a String or absent; a value of another type throws
            // ClassCastException here.
            this.stage = (String) this.params.get("stage");
            BpasLog.info(TransactionRequest.this.tag, LogBuilder.newBuilder("this.mTransactionId=").append(this.mTransactionId).append(" stage: ").append(this.stage).toString());
            this.api.callService(this.appId, this.serviceCode, BundleUtils.mapToBundle(params), this.responseCallback);
        }
    }
}
