/*
 * Holds the face-pay client's own sub codes and maps each one to a fixed message. getMessage
 * compares the code with each constant in turn and returns the message of the first match. The
 * private constructor keeps the class from being instantiated.
 */
package com.alipay.zoloz.smile2pay.internal;

/**
 * The face-pay client's own sub codes, and their messages.
 */
public final class ZCodeConstants {
    public static final String SMILE_APP_ERROR = "Z7001";
    public static final String SMILE_SERVICE_ERROR = "Z7002";
    public static final String VERIFY_ERROR = "Z7003";
    public static final String GET_METAINFO_ERROR = "Z7004";
    public static final String GET_METAINFO_EXCEPTION = "Z7005";
    public static final String FEATURE_ERROR = "Z7006";
    public static final String DISCONNECT_ERROR = "Z7007";
    public static final String MODEL_LOADING_ERROR = "Z7008";
    public static final String AUTHTOKEN_VALIDATING_ERROR = "Z7009";

    private ZCodeConstants() {
    }

    /**
     * Each test is written constant.equals(code), so a null or unknown code falls through every
     * branch to the fallback message instead of throwing.
     */
    public static String getMessage(String code) {
        if (SMILE_APP_ERROR.equals(code)) {
            return "smile应用未安装或无法连接";
        } else if (SMILE_SERVICE_ERROR.equals(code)) {
            return "smile服务调用异常";
        } else if (VERIFY_ERROR.equals(code)) {
            return "刷脸调用异常";
        } else if (GET_METAINFO_ERROR.equals(code)) {
            return "获取metaInfo为空";
        } else if (GET_METAINFO_EXCEPTION.equals(code)) {
            return "获取metaInfo异常";
        } else if (FEATURE_ERROR.equals(code)) {
            return "特征库操作失败";
        } else if (DISCONNECT_ERROR.equals(code)) {
            return "smile服务连接断开";
        } else if (MODEL_LOADING_ERROR.equals(code)) {
            return "模型加载中";
        } else if (AUTHTOKEN_VALIDATING_ERROR.equals(code)) {
            return "授权校验中";
        }
        return "未知错误";
    }
}
