/*
 * An ApiTask that registers itself with TaskExecutor as a transaction and, when run, calls the
 * service with its own responseCallback instead of the caller's. On a response, that callback
 * reads the transaction id under the task's lock and logs the result. It then removes the
 * transaction from TaskExecutor and passes the response to the caller's callback under the
 * ApiTask.class lock that release also uses.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.Map;

public class TransactionTask extends ApiTask {
    public String transactionId;
    public BPaaSCallback responseCallback = new BPaaSCallback() {
        @Override
        public void onResponse(BPaaSResponse response) {
            String id;
            synchronized (TransactionTask.this) {
                id = transactionId;
            }
            BpasLog.info(tag, LogBuilder.newBuilder("[response] this.mTransactionId=")
                    .append(id)
                    .append("，response=")
                    .append(response)
                    .append(",bundle=")
                    .append(ApiTask.bundleToString(response.getResult())).toString());
            // The transaction is removed before the caller is called back, so it is gone even if
            // the caller's callback throws.
            TaskExecutor.getInstance().removeTransaction(id);
            synchronized (ApiTask.class) {
                // This check runs under the same lock as release, so a task released before its
                // response arrives drops the response instead of delivering it.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }

        // Service events are dropped here; only the final response reaches the caller.
        @Override
        public void onEvent(String code, String message, Bundle args) {

        }
    };

    public TransactionTask(Context context, BpaasApi bpaasApi, String appId, String serviceCode, Map<String, Object> params, BPaaSCallback callback) {
        super(context, bpaasApi, appId, serviceCode, params, callback);
    }

    /**
     * 将事务添加到任务执行者
     */
    public synchronized void doTransaction() {
        // transactionId is set only after postTask returns, so a run() that starts immediately may
        // log it as null; a response waits for it on this task's lock.
        transactionId = TaskExecutor.getInstance().postTask(this, "d");
        BpasLog.info(tag, LogBuilder.newBuilder("[doTransaction] mTransactionId=").append(transactionId).toString());
    }

    @Override
    public void run() {
        BpasLog.info(tag, LogBuilder.newBuilder("this.mTransactionId=").append(transactionId).toString());
        if (api != null) {
            api.callService(appId, serviceCode, BundleUtils.mapToBundle(params), responseCallback);
        }
    }
}
