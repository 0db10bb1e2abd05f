package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.InnerApi;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.Map;

/**
 * Fire-and-forget invoke; the request releases itself once its single response has been handled.
 */
public class InvokeRequest extends ApiTask {
    
    public InvokeRequest(Context context, BpaasApi bPaaSInnerApi, String appId, String serviceCode, Map<String, Object> params, BPaaSCallback callback) {
        super(context, bPaaSInnerApi, appId, serviceCode, params, callback);
    }
    
    public String mTransactionId;
    
    public BPaaSCallback responseCallback = new BPaaSCallback() {
        @Override
        public void onEvent(String eventId, String data, Bundle extra) {
        }
        
        @Override
        public void onResponse(BPaaSResponse response) {
            String transactionId;
            synchronized (InvokeRequest.this) {
                transactionId = mTransactionId;
            }
            BpasLog.info(InvokeRequest.this.tag,
                LogBuilder.newBuilder("[response] this.mTransactionId=").append(transactionId).append("，response=").append(response).append(",bundle=")
                        .append(bundleToString(response.getResult())).toString());
            TaskExecutor.getInstance().removeTransaction(transactionId);
            // release() clears params and callback, so this request cannot be run again after a
            // response.
            InvokeRequest.this.release();
        }
    };
    
    /**
     * Holds this request's lock until the id is stored, so a response that comes at once waits
     * for it.
     */
    public synchronized void doTransaction() {
        this.mTransactionId = TaskExecutor.getInstance().postTask(this, "c");
        BpasLog.info(InvokeRequest.this.tag, LogBuilder.newBuilder("[doTransaction] mTransactionId=").append(this.mTransactionId).toString());
    }
    
    @Override
    public void run() {
        BpasLog.info(InvokeRequest.this.tag, LogBuilder.newBuilder("this.mTransactionId=").append(this.mTransactionId).toString());
        // Goes to InnerApi directly instead of through this.api, so a null api does not stop the
        // call. The caller's callback is not used; only responseCallback is passed.
        InnerApi.invoke(appId, serviceCode, params, this.responseCallback);
    }
}
