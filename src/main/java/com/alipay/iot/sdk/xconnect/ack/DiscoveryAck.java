/*
 * Adapts a discovery result, delivered through IxpAck.ack, into one call of success or fail
 * implemented by a master-side caller. Success needs the passed status to be DEVICE_SUCCESS and
 * the bundle's "errorCode" to match its code; the discovered device's xpId, productKey and
 * deviceName are then read from the bundle.
 */
package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;

/**
 * discover子设备时的回调（Master用）.
 */
public abstract class DiscoveryAck implements IxpAck {

    /**
     * 获取消息成功回调
     *
     * @param xpId       xpId
     * @param productKey 产品标识
     * @param deviceName 设备名
     */
    public abstract void success(String xpId, String productKey, String deviceName);

    /**
     * 获取消息失败回调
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
                // These three entries are not checked, so any missing one reaches success as null.
                String xpId = bundle.getString("xpId");
                String productKey = bundle.getString("productKey");
                String deviceName = bundle.getString("deviceName");
                success(xpId, productKey, deviceName);
            } else {
                fail(errorCode, errorMsg);
            }
        } else {
            fail(errorCodeEnum.getCode(), errorCodeEnum.getMsg());
        }
    }

}
