package com.alipay.iot.bpaas.api.remoteview;

import android.util.Log;

/**
 * 有等级区分的 Logger
 *
 * @see Log#VERBOSE
 * @see Log#DEBUG
 * @see Log#INFO
 * @see Log#WARN
 * @see Log#ERROR
 * @see Log#ASSERT
 */
public class LevelLogger {

    /**
     * 在 {@link Log#DEBUG} 的日志 等级 下 ，
     * 使用 {@link BpasLog#setLogger(Logger)} 设置的 {@link BpasLog} 实现去打印日志。
     * <p>
     * 默认情况下使用 {@link android.util.Log} 打印日志。
     * <p>
     * 如果使用 {@link BpasLog#setLevel(int)} 设置了
     * {@link Log#DEBUG} 级别以上的 日志 等级，这个操作将没有任何效果。
     */
    public int debug(String tag, String msg) {
        // Sends the message only when the configured level is at or below DEBUG; otherwise the
        // logger is skipped and -1 is returned.
        return BpasLog.level <= Log.DEBUG ? BpasLog.logger.debug(tag, msg) : -1;
    }

    /**
     * @see #debug(String, String)
     */
    public int debug(String tag, String msg, Throwable tr) {
        // The throwable's stack trace is appended after a newline and passed as one message,
        // because Logger takes only (tag, msg).
        return BpasLog.level <= Log.DEBUG ? BpasLog.logger.debug(tag, msg + '\n' + Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #debug(String, String)
     */
    public int debug(String tag, Throwable tr) {
        return BpasLog.level <= Log.DEBUG ? BpasLog.logger.debug(tag, Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #debug(String, String)
     * @see #error(String, String)
     */
    public int error(String tag, String msg) {
        // Error is filtered only when the level is ASSERT, the one level above ERROR.
        return BpasLog.level <= Log.ERROR ? BpasLog.logger.error(tag, msg) : -1;
    }

    /**
     * @see #error(String, String)
     */
    public int error(String tag, String msg, Throwable tr) {
        return BpasLog.level <= Log.ERROR ? BpasLog.logger.error(tag, msg + '\n' + Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #error(String, String)
     */
    public int error(String tag, Throwable tr) {
        return BpasLog.level <= Log.ERROR ? BpasLog.logger.error(tag, Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #debug(String, String)
     * @see #info(String, String)
     */
    public int info(String tag, String msg) {
        return BpasLog.level <= Log.INFO ? BpasLog.logger.info(tag, msg) : -1;
    }

    /**
     * @see #info(String, String)
     */
    public int info(String tag, String msg, Throwable tr) {
        return BpasLog.level <= Log.INFO ? BpasLog.logger.info(tag, msg + '\n' + Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #info(String, String)
     */
    public int info(String tag, Throwable tr) {
        return BpasLog.level <= Log.INFO ? BpasLog.logger.info(tag, Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #debug(String, String)
     * @see #verbose(String, String)
     */
    public int verbose(String tag, String msg) {
        // Verbose passes only at the default level, VERBOSE.
        return BpasLog.level <= Log.VERBOSE ? BpasLog.logger.verbose(tag, msg) : -1;
    }

    /**
     * @see #verbose(String, String)
     */
    public int verbose(String tag, String msg, Throwable tr) {
        return BpasLog.level <= Log.VERBOSE ? BpasLog.logger.verbose(tag, msg + '\n' + Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #verbose(String, String)
     */
    public int verbose(String tag, Throwable tr) {
        return BpasLog.level <= Log.VERBOSE ? BpasLog.logger.verbose(tag, Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #debug(String, String)
     * @see #warn(String, String)
     */
    public int warn(String tag, String msg) {
        return BpasLog.level <= Log.WARN ? BpasLog.logger.warn(tag, msg) : -1;
    }

    /**
     * @see #warn(String, String)
     */
    public int warn(String tag, String msg, Throwable tr) {
        return BpasLog.level <= Log.WARN ? BpasLog.logger.warn(tag, msg + '\n' + Log.getStackTraceString(tr)) : -1;
    }

    /**
     * @see #warn(String, String)
     */
    public int warn(String tag, Throwable tr) {
        return BpasLog.level <= Log.WARN ? BpasLog.logger.warn(tag, Log.getStackTraceString(tr)) : -1;
    }
}
