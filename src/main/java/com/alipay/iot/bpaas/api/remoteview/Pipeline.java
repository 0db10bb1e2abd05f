package com.alipay.iot.bpaas.api.remoteview;

import java.util.concurrent.Executor;

/**
 * 任务执行器
 */
public interface Pipeline {


    /**
     * Identifier constant shared by implementations.
     */
    String NAME = "AsyTskExecutor";

    /**
     * @param runnable 执行的任务
     */
    void execute(Runnable runnable);

    /**
     * @param runnable      执行的任务
     * @param mutualExclude 互斥资源ID
     */
    void execute(Runnable runnable, String mutualExclude);

    /**
     * @param runnable      执行的任务
     * @param mutualExclude 互斥资源ID
     * @param code          配合互斥资源使用
     * @see #execute(Runnable, String)
     */
    void execute(Runnable runnable, String mutualExclude, int code);

    /**
     * @param executor 执行器
     * @see #stop()
     */
    void setExecutor(Executor executor);

    /**
     * Called by a task when it has run, so the pipeline goes on with the next; returns how many stay queued.
     */
    int onTaskDone();

    /**
     * Tasks running now, not queued ones; a serial implementation such as BaseItemList reports 0
     * or 1.
     */
    int getActiveCount();

    /**
     * See setExecutor for how this relates to changing the executor.
     */
    int stop();

}
