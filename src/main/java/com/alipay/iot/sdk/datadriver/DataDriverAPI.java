package com.alipay.iot.sdk.datadriver;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Reports of the device's transactions to the data driver.
 */
public interface DataDriverAPI extends IoTAPI {
    /**
     * What the reported value is; the ordinal goes to the native collector.
     */
    enum TransactionDataType {
        /**
         * The ordinal is sent, so add new types only at the end. Reordering changes what reported
         * values mean.
         */
        TransactionDataTypeTradeId, TransactionDataTypeQrCode, TransactionDataTypeFtoken, TransactionDataTypeBarcode
    }

    int dataDriverReportTransaction(TransactionDataType type, String value);
}
