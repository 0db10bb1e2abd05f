package com.alipay.iot.sdk.newofflinepay;

/**
 * Result codes of the offline-pay calls; the service answers with the number (rv code).
 */
public enum ErrorCode {
    RV_OK(0),
    RV_WRONG_PARAM(1),
    RV_UNKNOWN(-1);

    private final int rv;

    ErrorCode(int rv) {
        this.rv = rv;
    }

    public int getRv() {
        return rv;
    }

    /**
     * The code with this rv number; RV_UNKNOWN for any other number.
     */
    public static ErrorCode valueOf(int rv) {
        for (ErrorCode code : values()) {
            if (code.rv == rv) {
                return code;
            }
        }
        // Any other number maps here, so the result is never null; e.g. valueOf(7) gives
        // RV_UNKNOWN.
        return RV_UNKNOWN;
    }
}
