package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;
import com.alipay.iot.sdk.xconnect.XpContext;
import com.alipay.iot.sdk.xconnect.XpMessage;

/**
 * 与子设备通信回调（Slaver用）.
 */
public abstract class RemoteAck implements IxpAck {

    private static final String TAG = "RemoteAck";

    /**
     * 接收消息成功回调
     *
     * @param xpContext 消息上下文
     * @param payload   消息所带的数据
     */
    public abstract void success(XpContext xpContext, String payload);

    /**
     * 接收消息失败回调
     *
     * @param xpContext 消息上下文
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    public abstract void fail(XpContext xpContext, String errorCode, String errorMsg);

    @Override
    public void ack(ErrorCodeEnum errorCodeEnum, Bundle bundle, long respId) {
        // Here the inner result comes from the XpMessage itself, not from bundle errorCode
        // strings.
        if (ErrorCodeEnum.DEVICE_SUCCESS.equals(errorCodeEnum)) {
            // The class loader must be set before getParcelable, or unmarshalling XpMessage cannot
            // find its class.
            bundle.setClassLoader(XpMessage.class.getClassLoader());
            XpMessage xpMessage = bundle.getParcelable("xpMessage");
            // The context is built from the message so both success and fail can reply to the same
            // exchange.
            XpContext xpContext = new XpContext(xpMessage);
            if (xpMessage.isSuccess()) {
                success(xpContext, xpMessage.getPayload());
            } else {
                fail(xpContext, xpMessage.getErrorCode(), xpMessage.getErrorMsg());
            }
        } else {
            // On transport failure the context is read as an already-built XpContext; its class
            // loader is set first, as for XpMessage.
            bundle.setClassLoader(XpContext.class.getClassLoader());
            XpContext xpContext = bundle.getParcelable("xpContext");
            fail(xpContext, errorCodeEnum.getCode(), errorCodeEnum.getMsg());
        }
    }
}
