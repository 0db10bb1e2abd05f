/*
 * Passes each transaction report straight to Collection.WriteTransactionData and returns its int
 * result unchanged. The life cycle comes from BaseAPIImpl.
 */
package com.alipay.iot.sdk.datadriver;

import com.alipay.iot.sdk.BaseAPIImpl;
import com.alipay.iot.sdk.coll.Collection;

public class DataDriverAPIImpl extends BaseAPIImpl implements DataDriverAPI {

    @Override
    public int dataDriverReportTransaction(TransactionDataType type, String value) {
        return Collection.WriteTransactionData(type, value);
    }
}
