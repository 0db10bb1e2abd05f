/*
 * Adapts a service-registration result, delivered through IxpAck.ack, into one call of success or
 * fail implemented by a slaver-side caller.
 */
package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;

/**
 * 注册业务回调（Slaver用）.
 */
public abstract class RegisterServiceAck implements IxpAck {

    /**
     * 注册成功回调
     *
     * @param xpId xpId
     */
    public abstract void success(String xpId);

    /**
     * 注册失败回调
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
                success(bundle.getString("xpId"));
            } else {
                // The passed status was DEVICE_SUCCESS but the bundle reports another code, so the
                // bundle's own code and message are forwarded.
                fail(errorCode, errorMsg);
            }
        } else {
            fail(errorCodeEnum.getCode(), errorCodeEnum.getMsg());
        }
    }
}
