/*
 * Inputs and results are plain holders of public fields with no constructors or checks. Every
 * result type carries an ErrorCode in errorcode beside its output string, and every one except
 * InitResult also has a resultMsg.
 */
package com.alipay.iot.sdk.newofflinepay;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Offline payment codes through the IoT service app: order codes, receipt codes and out-trade numbers.
 */
public interface NewOfflinePayAPI extends IoTAPI {

    class InitInfo {
        public String pid;
        public String dataPath;
    }

    /**
     * The amount is held as a String, not a number; the same type describes an order to encode and
     * the order that a receipt code is checked against.
     */
    class OrderInfo {
        public String orderNumber;
        public String brief;
        public String amount;
        public String buyerId;
    }

    class InitResult {
        public ErrorCode errorcode;
    }

    class GenOrderCodeResult {
        public ErrorCode errorcode;
        public String orderCode;
        public String resultMsg;
    }

    class VerifyResult {
        public ErrorCode errorcode;
        public String receiptCodeStr;
        public String resultMsg;
    }

    class ParseOutTradeNoResult {
        public ErrorCode errorcode;
        public String outTradeNo;
        public String resultMsg;
    }

    InitResult init(InitInfo initInfo);

    GenOrderCodeResult genOrderCode(OrderInfo orderInfo);

    VerifyResult verifyReceiptCode(String receiptCodeStr, OrderInfo expectedOrderInfo);

    ParseOutTradeNoResult parseOutTradeNo(String outTradeStr);
}
