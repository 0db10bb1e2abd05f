/*
 * Adapts a connect result, delivered through IxpAck.ack, into one call of success with the
 * bundle's "xpId" or of fail, both implemented by the caller.
 */
package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;

/**
 * 与子设备建立接口时的回调.
 */
public abstract class ConnectAck implements IxpAck {

    /**
     * 建立联系成功回调
     *
     * @param xpId xpId
     */
    public abstract void success(String xpId);

    /**
     * 建立联系失败回调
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
                fail(errorCode, errorMsg);
            }
        } else {
            // On a transport-level failure the bundle is not read at all; the code and message
            // come from the status enum itself.
            fail(errorCodeEnum.getCode(), errorCodeEnum.getMsg());
        }
    }
}
