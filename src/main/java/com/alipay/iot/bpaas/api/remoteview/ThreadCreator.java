/*
 * Hooks through which threads and executors are obtained, letting ThreadCreatorFactory swap the
 * implementation; quit() ends what createHandler started.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public interface ThreadCreator {
    Handler createHandler(String threadName);

    ScheduledExecutorService createScheduledExecutor(int corePoolSize,
                                                     ThreadFactory threadFactory);

    ThreadPoolExecutor createCachedExecutor(ThreadFactory threadFactory);

    void quit();
}
