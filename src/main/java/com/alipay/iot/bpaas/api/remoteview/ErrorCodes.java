/*
 * Gathers shared constants. It holds int success and failure results and string error codes. The
 * 1000x codes cover parameter, initialization, engine and timeout problems, and the 2000x codes
 * cover camera, preview and closed states. It also holds mmap-style protection flags taken from
 * OsConstants and three state values.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.system.OsConstants;

/**
 * Error codes.
 */
public class ErrorCodes {

    public static final int RESULT_SUCCESS = 0;

    public static final int RESULT_FAILURE = -1;

    /**
     * 启动参数不合法
     */
    public static final String ERROR_INVALID_PARAM = "10001";

    /**
     * 未初始化
     */
    public static final String ERROR_NOT_INITIALIZED = "10002";

    /**
     * 引擎错误 （小程序引擎调用失败，生命周期错误等）
     */
    public static final String ERROR_ENGINE = "10003";

    /**
     * 请求超时
     */
    public static final String ERROR_TIMEOUT = "10004";

    /**
     * 小程序内相机打开失败
     */
    public static final String ERROR_CAMERA_OPEN = "20001";

    /**
     * 小程序视窗预览未成功
     */
    public static final String ERROR_PREVIEW = "20002";

    /**
     * 小程序已关闭
     */
    public static final String ERROR_CLOSED = "20003";

    public static final int PROTECTION_READ = OsConstants.PROT_READ;

    public static final int PROTECTION_WRITE = OsConstants.PROT_WRITE;

    /**
     * State values rise in order from idle through starting to running.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_STARTING = 2;
    public static final int STATE_RUNNING = 3;
}
