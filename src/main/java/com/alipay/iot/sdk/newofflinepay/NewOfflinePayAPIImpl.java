/*
 * Wraps offline-payment operations as named IPC calls, made through the IPC client held by
 * APIManager. Each operation checks that its required inputs are non-null, then encodes them,
 * mostly as JSON, into the params bytes of an OfflinePayReq. It makes a blocking call with a
 * timeout and maps the response's rvCode to an ErrorCode. Where a result is expected, it reads
 * fields from the UTF-8 JSON in the response's result bytes. The class keeps no state, and
 * initialize and finallize do nothing. Any Throwable is logged, and the result object is returned
 * with whatever fields were set before the failure.
 */
package com.alipay.iot.sdk.newofflinepay;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.log.Logger;
import com.alipay.iot.service.proto.OfflinePay;
import com.google.protobuf.ByteString;

public class NewOfflinePayAPIImpl implements NewOfflinePayAPI {

    private static final String TAG = "NewOfflinePayAPI";

    @Override
    public void initialize(Context app, String userId) {

    }

    @Override
    public void finallize() {

    }

    @Override
    public void initialize(Context app, String userId, InitFinishCallback finishCallback) {
        // The callback always gets true, since initialize does no work.
        initialize(app, userId);

        if(finishCallback != null) {
            finishCallback.initFinished(true);
        }
    }

    @Override
    public InitResult init(InitInfo initInfo) {
        InitResult result = new InitResult();

        try {
            JSONObject object = new JSONObject();
            // Both pid and dataPath are required; otherwise RV_WRONG_PARAM is returned without any
            // IPC call. Unlike the other calls, this request is encoded as UTF-8.
            if ((initInfo != null) && (initInfo.pid != null) && (initInfo.dataPath != null)) {
                object.put("pid", initInfo.pid);
                object.put("dataPath", initInfo.dataPath);

                String code = JSON.toJSONString(object);
                OfflinePay.OfflinePayReq reqMsgPb = OfflinePay.OfflinePayReq.newBuilder()
                        .setParams(ByteString.copyFrom(code.getBytes("utf-8")))
                        .build();
                OfflinePay.OfflinePayRsp rspMsgPb = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                        "alipay_double_offlinepay_init",
                        reqMsgPb,
                        OfflinePay.OfflinePayRsp.class,
                        30000);
                if (rspMsgPb != null){
                    int errorcode = rspMsgPb.getRvCode();
                    Log.e(TAG, "rspMsg errcode:" + errorcode);
                    // errorcode is set only when a response arrives; on a null response or an
                    // exception it keeps the InitResult default.
                    result.errorcode = ErrorCode.valueOf(errorcode);
                }else {
                    Log.e(TAG, "rspMsg is null");
                }
            } else {
                result.errorcode = ErrorCode.RV_WRONG_PARAM;
            }
        } catch (Throwable e) {
            Log.e(TAG, "init error", e);
        }

        return result;
    }

    /**
     * Each byte becomes two lowercase hex digits, with 0xFF & b removing sign extension. For
     * example {10, -1} gives "a" padded to "0a" and 255 as "ff", so "0aff". An empty array gives
     * an empty string.
     */
    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    @Override
    public GenOrderCodeResult genOrderCode(OrderInfo orderObj) {
        GenOrderCodeResult result = new GenOrderCodeResult();

        try {
            // All four order fields are required. The JSON request is encoded as GB2312, while the
            // response below is decoded as UTF-8.
            if ((orderObj != null) && (orderObj.orderNumber != null) && (orderObj.brief != null)
                    && (orderObj.amount != null) && (orderObj.buyerId != null)) {
                JSONObject object = new JSONObject();
                object.put("orderNumber", orderObj.orderNumber);
                object.put("brief", orderObj.brief);
                object.put("amount", orderObj.amount);
                object.put("buyerId", orderObj.buyerId);
                String code = JSON.toJSONString(object);

                // Logs the GB2312 bytes of brief as hex, so its encoding can be checked against
                // what the service receives.
                Log.e(TAG, "orderObj.brief" + bytes2hex(orderObj.brief.getBytes("GB2312")));

                OfflinePay.OfflinePayReq reqMsgPb = OfflinePay.OfflinePayReq.newBuilder()
                        .setParams(ByteString.copyFrom(code.getBytes("GB2312")))
                        .build();
                OfflinePay.OfflinePayRsp rspMsgPb = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                        "alipay_double_offlinepay_gen_order_code",
                        reqMsgPb,
                        OfflinePay.OfflinePayRsp.class,
                        30000);
                if (rspMsgPb != null){
                    int errCode = rspMsgPb.getRvCode();
                    // errorcode is taken from rvCode before the result body is read, so it is set
                    // even if the JSON parsing below throws.
                    result.errorcode = ErrorCode.valueOf(errCode);

                    String resultString = null;
                    ByteString resultBuffer = rspMsgPb.getResult();
                    if (resultBuffer != null) {
                        resultString = resultBuffer.toStringUtf8();
                    }
                    if (resultString != null) {
                        // Trimmed before parsing. A key missing from the response leaves orderCode
                        // or resultMsg null.
                        JSONObject jsonObject = JSON.parseObject(resultString.trim());
                        result.orderCode = jsonObject.getString("orderCode");
                        result.resultMsg = jsonObject.getString("result");
                    }
                }else {
                    Logger.e(TAG, "rspMsg is null");
                }
            } else {
                result.errorcode = ErrorCode.RV_WRONG_PARAM;
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
        }

        return result;
    }

    @Override
    public VerifyResult verifyReceiptCode(String receiptCodeStr, OrderInfo expectedOrderObj) {
        VerifyResult result = new VerifyResult();

        try {
            // Any null order field or a null receipt string gives RV_WRONG_PARAM without an IPC
            // call.
            if (expectedOrderObj == null || expectedOrderObj.orderNumber == null
                    || expectedOrderObj.brief == null || expectedOrderObj.amount == null
                    || expectedOrderObj.buyerId == null || receiptCodeStr == null) {
                result.errorcode = ErrorCode.RV_WRONG_PARAM;
            } else {
                JSONObject object = new JSONObject();
                object.put("orderNumber", expectedOrderObj.orderNumber);
                object.put("brief", expectedOrderObj.brief);
                object.put("amount", expectedOrderObj.amount);
                object.put("buyerId", expectedOrderObj.buyerId);
                // The receipt is sent under the key codeStr but read back from the response under
                // receiptCodeStr.
                object.put("codeStr", receiptCodeStr);
                String code = JSON.toJSONString(object);

                Log.e(TAG, "orderObj.brief" + bytes2hex(expectedOrderObj.brief.getBytes("GB2312")));

                OfflinePay.OfflinePayReq reqMsgPb = OfflinePay.OfflinePayReq.newBuilder()
                        .setParams(ByteString.copyFrom(code.getBytes("GB2312")))
                        .build();
                OfflinePay.OfflinePayRsp rspMsgPb = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                        "alipay_double_offlinepay_verify_receipt_code",
                        reqMsgPb,
                        OfflinePay.OfflinePayRsp.class,
                        30000);
                if (rspMsgPb != null){
                    int errCode = rspMsgPb.getRvCode();
                    result.errorcode = ErrorCode.valueOf(errCode);
                    String resultString = null;
                    ByteString resultBuffer = rspMsgPb.getResult();
                    if (resultBuffer != null) {
                        resultString = resultBuffer.toStringUtf8();
                    }
                    if(resultString !=null) {
                        JSONObject jsonObject = JSON.parseObject(resultString.trim());
                        result.receiptCodeStr = jsonObject.getString("receiptCodeStr");
                        result.resultMsg = jsonObject.getString("result");
                    }else {
                        Logger.e(TAG, "resultString is null");
                    }
                }else {
                    Logger.e(TAG, "rspMsg is null");
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
        }

        return result;
    }

    @Override
    public ParseOutTradeNoResult parseOutTradeNo(String outTradeStr) {
        ParseOutTradeNoResult result = new ParseOutTradeNoResult();

        try {
            if (outTradeStr == null) {
                result.errorcode = ErrorCode.RV_WRONG_PARAM;
            } else {
                // The raw string bytes are sent as the params, with no JSON wrapper. This call
                // uses a shorter timeout argument than the others, 5000 instead of 30000.
                OfflinePay.OfflinePayReq reqMsgPb = OfflinePay.OfflinePayReq.newBuilder()
                        .setParams(ByteString.copyFrom(outTradeStr.getBytes("GB2312")))
                        .build();
                OfflinePay.OfflinePayRsp rspMsgPb = APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                        "alipay_double_offlinepay_parse_out_trade_number",
                        reqMsgPb,
                        OfflinePay.OfflinePayRsp.class,
                        5000);
                if (rspMsgPb != null) {
                    int errorCode = rspMsgPb.getRvCode();
                    result.errorcode = ErrorCode.valueOf(errorCode);
                    String resultString = null;
                    ByteString resultBuffer = rspMsgPb.getResult();
                    if (resultBuffer != null) {
                        resultString = resultBuffer.toStringUtf8();
                    }
                    if (resultString != null) {
                        // outTradeNo and resultMsg come from the outTradeNo and result keys of the
                        // trimmed response JSON.
                        JSONObject jsonObject = JSON.parseObject(resultString.trim());
                        result.outTradeNo = jsonObject.getString("outTradeNo");
                        result.resultMsg = jsonObject.getString("result");
                    } else {
                        Logger.e(TAG, "resultString is null");
                    }
                } else {
                    Logger.e(TAG, "rspMsg is null");
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
        }

        return result;
    }

}
