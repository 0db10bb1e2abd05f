/*
 * Holds a shared main-thread Handler and a single background worker, with wrappers that ignore
 * null runnables for posting, delaying, cancelling and running work on the main thread.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    /**
     * 主线程 Handler
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One long-lived thread with a bounded queue of 1000 tasks. Once the queue is full,
     * CallerRunsPolicy runs the task on the submitting thread, so execute can block the caller and
     * tasks may run out of submission order.
     */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1000),
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * @return 主线程句柄
     */
    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * 通过 {@link #getMainHandler()} 移除任务 {@link android.os.Handler#removeCallbacks(Runnable)}
     */
    public static void removeCallbacks(Runnable runnable) {
        if (null == runnable) {
            return;
        }
        // Removes every pending post of this exact instance, delayed ones included.
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    /**
     * 把 {@link Runnable} 放到主线程执行，如果输入时间大于 0，则延时时间执行
     *
     * @param runnable 启动任务
     * @param delay    延迟时间
     */
    public static void postDelayed(Runnable runnable, long delay) {
        if (null == runnable) {
            return;
        }
        // A zero or negative delay falls back to a plain post, so delay -5 queues the task at
        // once.
        if (delay > 0) {
            MAIN_HANDLER.postDelayed(runnable, delay);
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * @return 返回执行器，通过这个执行器去请求执行任务 {@link java.util.concurrent.Executor#execute(Runnable)}
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * 把 {@link Runnable} 放到主线程执行
     *
     * @param runnable 启动任务
     */
    public static void post(Runnable runnable) {
        if (null == runnable) {
            return;
        }
        MAIN_HANDLER.post(runnable);
    }

    /**
     * 运行于主线程，当前已在主线程时直接执行
     */
    public static void runOnMainThread(Runnable runnable) {
        if (null == runnable) {
            return;
        }
        // On the main thread the runnable finishes before this returns. From any other thread it
        // is queued and this returns at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
