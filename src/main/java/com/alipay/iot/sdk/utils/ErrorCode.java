package com.alipay.iot.sdk.utils;

/**
 * Error codes of the IoT SDK and their readable messages.
 */
public final class ErrorCode {

    /**
     * What the environment detection found wrong with the device's IoT system apps.
     */
    public enum DetectionErrorCode {
        /**
         * Values run from -201 to -207; message(int) finds a code by value, so values must stay
         * unique.
         */
        LOCAL_SERVICE_NOT_INSTALL_ERROR(-201, "IoT服务(com.alipay.iot.service)未安装"),
        LOCAL_MASTER_NOT_INSTALL_ERROR(-202, "IoT主控(com.alipay.iot.master)未安装"),
        LOCAL_SERVICE_SIGN_ERROR(-203, "IoT服务签名校验失败"),
        LOCAL_PROFILE_SIGN_ERROR(-204, "设备档案签名校验失败"),
        LOCAL_PROFILE_INFO_ERROR(-205, "设备档案信息错误"),
        LOCAL_SERVICE_INSTALL_PATH_ERROR(-206, "IoT服务安装路径错误"),
        LOCAL_MASTER_INSTALL_PATH_ERROR(-207, "IoT主控安装路径错误");

        private final int value;
        private final String message;

        DetectionErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int value() {
            return value;
        }

        /**
         * The message of the code with this value, or null when no code has it.
         */
        public static String message(int value) {
            for (DetectionErrorCode code : values()) {
                if (code.value == value) {
                    return code.message;
                }
            }
            // null lets getReadableErrorMessage put in its own text.
            return null;
        }
    }

    private ErrorCode() {
    }

    public static String getReadableErrorMessage(int code) {
        String message = DetectionErrorCode.message(code);
        // Unlisted codes keep their number in the text, e.g. -1 gives 未知错误(-1).
        return message != null ? message : "未知错误(" + code + ")";
    }
}
