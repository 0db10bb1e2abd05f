/*
 * Adapts a bind result, delivered through IxpAck.ack, into one call of either success or fail,
 * which a master-side caller implements. A result succeeds only when the passed status is
 * DEVICE_SUCCESS and the bundle's "errorCode" string equals that status's code; the two xpIds are
 * then read from the bundle.
 */
package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;

/**
 * 绑定子设备的回调（Master用）.
 */
public abstract class BindAck implements IxpAck {

    /**
     * 绑定成功回调
     *
     * @param masterXpId 主设备的xpId
     * @param slaverXpId 子设备的xpId
     */
    public abstract void success(String masterXpId, String slaverXpId);

    /**
     * 绑定失败回调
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
                String masterXpId = bundle.getString("masterXpId");
                String slaverXpId = bundle.getString("slaverXpId");
                success(masterXpId, slaverXpId);
            } else {
                // A bundle without "errorCode" fails the comparison too, so it ends here as
                // fail(null, errorMsg).
                fail(errorCode, errorMsg);
            }
        } else {
            fail(errorCodeEnum.getCode(), errorCodeEnum.getMsg());
        }
    }

}
