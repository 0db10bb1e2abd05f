package com.alipay.iot.bpaas.api.remoteview;

import android.util.Log;

import com.alipay.iot.bpaas.api.log.Logger;

/**
 * Static facade for logging: every method passes through levelLogger, so the level check runs
 * before the pluggable logger is reached.
 */
public class BpasLog {

    /**
     * Joined with the caller's class name, e.g. "BpaaS_Foo".
     */
    public static final String TAG_PREFIX = "BpaaS_";

    /**
     * Tag for calls that give no class name.
     */
    public static final String TAG = "BpaaS";

    /**
     * Fallback that setLogger(null) restores, so logger is never left null by that setter.
     */
    public static final Logger DEFAULT_LOGGER = new DefaultLogger();
    /**
     * Shared by every static method, so the level filter applies to each call whatever logger is
     * set.
     */
    public static final LevelLogger levelLogger = new LevelLogger();

    /**
     * Mutable and static: a replacement takes effect for every later call in the process, on every
     * thread.
     */
    public static Logger logger = DEFAULT_LOGGER;
    /**
     * VERBOSE is the lowest accepted level, so by default nothing is filtered.
     */
    public static int level = Log.VERBOSE;

    /**
     * 设置日志等级
     * 只作用于{@link LevelLogger}中定义的方法
     *
     * @param level -> {@link android.util.Log} {@link Log#VERBOSE Log.VERBOSE(2)}
     *              到 {@link Log#ASSERT Log.ASSERT(7)} 之间
     */
    public static void setLevel(int level) {
        // Only Android levels 2..7 are accepted; any other value throws instead of being clamped.
        if (level < Log.VERBOSE || level > Log.ASSERT) {
            // Thrown before the field is written, so the old level stays in force.
            throw new RuntimeException("The level value should between [2 , 7]");
        }
        BpasLog.level = level;
    }

    /**
     * 设置用户的logger，传入 null 时恢复默认实现
     */
    public static void setLogger(Logger logger) {
        if (null == logger) {
            // Returns here so the null is never stored.
            BpasLog.logger = DEFAULT_LOGGER;
            return;
        }
        BpasLog.logger = logger;
    }

    /**
     * 使用默认 tag 打印 debug 格式的日志
     *
     * @param msg 日志内容
     * @see #debug(String, String)
     */
    public static void debug(String msg) {
        // Calls with no class name use the bare TAG, while class-named calls use TAG_PREFIX plus
        // the class, e.g. "BpaaS_Foo".
        levelLogger.debug(TAG, msg);
    }

    /**
     * 简单打印 debug 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param msg   日志内容
     */
    public static void debug(String clazz, String msg) {
        levelLogger.debug(TAG_PREFIX + clazz, msg);
    }

    /**
     * 简单打印 error 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param msg   日志内容
     * @param tr    在 error 格式下要打印的异常
     */
    public static void error(String clazz, String msg, Throwable tr) {
        levelLogger.error(TAG_PREFIX + clazz, msg, tr);
    }

    /**
     * 简单打印 error 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param tr    在 error 格式下要打印的异常
     */
    public static void error(String clazz, Throwable tr) {
        // The throwable is passed on with no message of its own.
        levelLogger.error(TAG_PREFIX + clazz, tr);
    }

    /**
     * 简单打印 error 格式的日志
     *
     * @param tr 在 error 格式下要打印的异常
     */
    public static void error(Throwable tr) {
        // Without a class name the bare TAG is used, not TAG_PREFIX.
        levelLogger.error(TAG, tr);
    }

    /**
     * 使用默认 tag 打印 error 格式的日志
     *
     * @param msg 日志内容
     * @see #error(String, String)
     */
    public static void error(String msg) {
        levelLogger.error(TAG, msg);
    }

    /**
     * 简单打印 error 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param msg   日志内容
     */
    public static void error(String clazz, String msg) {
        levelLogger.error(TAG_PREFIX + clazz, msg);
    }

    /**
     * 简单打印 warn 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param msg   日志内容
     * @param tr    在 warn 格式下要打印的异常
     */
    public static void warn(String clazz, String msg, Throwable tr) {
        levelLogger.warn(TAG_PREFIX + clazz, msg, tr);
    }

    /**
     * 简单打印 warn 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param tr    在 warn 格式下要打印的异常
     */
    public static void warn(String clazz, Throwable tr) {
        levelLogger.warn(TAG_PREFIX + clazz, tr);
    }

    /**
     * 简单打印 warn 格式的日志
     *
     * @param tr 在 warn 格式下要打印的异常
     */
    public static void warn(Throwable tr) {
        levelLogger.warn(TAG, tr);
    }

    /**
     * 使用默认 tag 打印 info 格式的日志
     *
     * @param msg 日志内容
     * @see #info(String, String)
     */
    public static void info(String msg) {
        levelLogger.info(TAG, msg);
    }

    /**
     * 简单打印 info 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param msg   日志内容
     */
    public static void info(String clazz, String msg) {
        levelLogger.info(TAG_PREFIX + clazz, msg);
    }

    /**
     * 使用默认 tag 打印 verbose 格式的日志
     *
     * @param msg 日志内容
     * @see #verbose(String, String)
     */
    public static void verbose(String msg) {
        levelLogger.verbose(TAG, msg);
    }

    /**
     * 简单打印 verbose 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param msg   日志内容
     */
    public static void verbose(String clazz, String msg) {
        levelLogger.verbose(TAG_PREFIX + clazz, msg);
    }

    /**
     * 使用默认 tag 打印 warn 格式的日志
     *
     * @param msg 日志内容
     * @see #warn(String, String)
     */
    public static void warn(String msg) {
        levelLogger.warn(TAG, msg);
    }

    /**
     * 简单打印 warn 格式的日志
     *
     * @param clazz 标识 class 的 simple name
     * @param msg   日志内容
     */
    public static void warn(String clazz, String msg) {
        levelLogger.warn(TAG_PREFIX + clazz, msg);
    }

    /**
     * Same tag rule as the other class-named debug calls: "BpaaS_" plus the class.
     */
    public static void debug(String clazz, Throwable tr) {
        levelLogger.debug(TAG_PREFIX + clazz, tr);
    }

    public static void debug(String clazz, String msg, Throwable tr) {
        levelLogger.debug(TAG_PREFIX + clazz, msg, tr);
    }

    /**
     * Uses the bare TAG, like debug(String).
     */
    public static void debug(Throwable tr) {
        levelLogger.debug(TAG, tr);
    }

    /**
     * 默认的 {@link Logger} 实现 ，直接使用 {@link android.util.Log} 打印日志，
     * 日志内容前拼接当前线程名
     *
     * <li>不对 tag 进行处理</li>
     *
     * <br/>
     * 使用 {@link BpasLog#setLogger(Logger)} 进行替换
     */
    public static final class DefaultLogger implements Logger {

        @Override
        public int debug(String tag, String msg) {
            // Prefixes the thread name, e.g. "[main]: hello"; the tag is passed through unchanged.
            return Log.d(tag, LogBuilder.newBuilder("[").append(Thread.currentThread().getName()).append("]: ").append(msg).toString());
        }

        @Override
        public int info(String tag, String msg) {
            // Same "[thread]: msg" prefix as debug; only the Log level differs.
            return Log.i(tag, LogBuilder.newBuilder("[").append(Thread.currentThread().getName()).append("]: ").append(msg).toString());
        }

        @Override
        public int verbose(String tag, String msg) {
            return Log.v(tag, LogBuilder.newBuilder("[").append(Thread.currentThread().getName()).append("]: ").append(msg).toString());
        }

        @Override
        public int warn(String tag, String msg) {
            return Log.w(tag, LogBuilder.newBuilder("[").append(Thread.currentThread().getName()).append("]: ").append(msg).toString());
        }

        @Override
        public int error(String tag, String msg) {
            // Error output also carries the thread name, e.g. "[main]: failed".
            return Log.e(tag, LogBuilder.newBuilder("[").append(Thread.currentThread().getName()).append("]: ").append(msg).toString());
        }
    }

}
