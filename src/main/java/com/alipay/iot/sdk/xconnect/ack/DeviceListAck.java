/*
 * Adapts a device-list result, delivered through IxpAck.ack, into one call of success or fail
 * implemented by a master-side caller.
 */
package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;

/**
 * 获取子设备列表回调（Master用）.
 */
public abstract class DeviceListAck implements IxpAck {

    public DeviceListAck() {

    }

    /**
     * 获取列表成功回调
     *
     * @param deviceList 列表数据
     */
    public abstract void success(String deviceList);

    /**
     * 获取设备列表失败回调
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    public abstract void fail(String errCode, String errMsg);

    @Override
    public void ack(ErrorCodeEnum errorCodeEnum, Bundle bundle, long respId) {
        if (ErrorCodeEnum.DEVICE_SUCCESS.equals(errorCodeEnum)) {
            String deviceList = bundle.getString("deviceList");
            // Unlike the other acks here, no "errorCode" entry is checked; a missing or empty
            // "deviceList" string is what turns a successful status into a DEVICE_INVALID_RESPONSE
            // failure.
            if (TextUtils.isEmpty(deviceList)) {
                fail(ErrorCodeEnum.DEVICE_INVALID_RESPONSE.getCode(), ErrorCodeEnum.DEVICE_INVALID_RESPONSE.getMsg());
            } else {
                success(deviceList);
            }
        } else {
            fail(errorCodeEnum.getCode(), errorCodeEnum.getMsg());
        }
    }

}
