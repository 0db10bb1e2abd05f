package com.alipay.iot.sdk.xconnect.ack;

import android.os.Bundle;

import com.alipay.iot.sdk.xconnect.ErrorCodeEnum;

/**
 * The answer to an XConnect request: the transport result, the answer's data and the request's id.
 */
public interface IxpAck {
    /**
     * respId ties this answer to the request it acknowledges.
     */
    void ack(ErrorCodeEnum errorCodeEnum, Bundle bundle, long respId);
}
