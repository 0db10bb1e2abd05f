/*
 * Each constant carries a string code and an English message: DEVICE_SUCCESS has code "0", and
 * DEVICE_INVALID_RESPONSE has "1001".
 */
package com.alipay.iot.sdk.xconnect;

/**
 * Result of an XConnect exchange with another device.
 */
public enum ErrorCodeEnum {
    DEVICE_SUCCESS("0", "success"),
    DEVICE_INVALID_RESPONSE("1001", "invalid response");

    /**
     * The code is a String, not an int, so it is compared as text.
     */
    private final String code;
    private final String msg;

    ErrorCodeEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
