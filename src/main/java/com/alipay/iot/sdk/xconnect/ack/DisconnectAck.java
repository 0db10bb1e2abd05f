/*
 * Adapts a disconnect result, delivered through IxpAck.ack, into one call of success or fail
 * implemented by the caller, checking first the passed status and then the bundle's "errorCode".
 */
package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;

/**
 * 断开连接回调.
 */
public abstract class DisconnectAck implements IxpAck {

    /**
     * 成功回调
     *
     * @param xpId xpId
     */
    public abstract void success(String xpId);

    /**
     * 失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    public abstract void fail(String errorCode, String errorMsg);

    @Override
    public void ack(ErrorCodeEnum errorCodeEnum, Bundle bundle, long respId) {
        if (ErrorCodeEnum.DEVICE_SUCCESS.equals(errorCodeEnum)) {
            String errorCode = bundle.getString("errorCode");
            String errorMsg = bundle.getString("errorMsg");
            if (ErrorCodeEnum.DEVICE_SUCCESS.getCode().equals(errorCode)) {
                // Reached only when both the passed status and the bundle's "errorCode" are
                // DEVICE_SUCCESS.
                success(bundle.getString("xpId"));
            } else {
                fail(errorCode, errorMsg);
            }
        } else {
            fail(errorCodeEnum.getCode(), errorCodeEnum.getMsg());
        }
    }
}
