/*
 * A reusable Runnable that runs one task with a temporary thread-name suffix and logs its start,
 * end and elapsed time. When done it tells its Pipeline and then returns itself to the shared
 * taskPool. Callers fill it through setup and setCallback, and reset clears all of these for the
 * next use.
 */
package com.alipay.iot.bpaas.api.remoteview;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import com.alipay.util.StringHelper;

public class TransactionRunnable implements Runnable, ObjectPool.Recyclable {
    public static final String TAG="AsyTskExecutor";
    /**
     * SimpleDateFormat is not thread-safe, so every use must synchronize on this shared instance;
     * run() logs through ObjectDescriber.now() instead, which locks its own formatter.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * One pool shared by every instance; run() recycles into it.
     */
    public static final TaskPool taskPool = new TaskPool(8, 24);
    public static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Fixed per instance at construction and kept across reuse, unlike the fields that setup sets.
     */
    public final String transactionName = LogBuilder.newBuilder("Transaction_").append(idCounter.getAndIncrement()).toString();
    public int priority = 0;
    public String threadSuffix;
    public volatile Runnable task;
    public Pipeline callback;

    @Override
    public void reset() {
        this.setup(null, null, 0);
        callback = null;
    }

    public void setCallback(Pipeline callback) {
        this.callback = callback;
    }

    /**
     * Sets the work to run.
     *
     * @param task the work to run
     * @param suffix appended to the thread name while running
     * @param priority of the TransactionRunnable
     */
    public void setup(Runnable task, String suffix, int priority) {
        this.task = task;
        this.threadSuffix = suffix;
        this.priority = priority;
    }

    public final String getTransactionName() {
        return transactionName;
    }

    public final int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        String originalThreadName = Thread.currentThread().getName();
        String currentThreadName = originalThreadName;
        // The suffix is appended with no separator; for example thread pool-1-thread-2 with suffix
        // 5_Remote-RocketIO runs as pool-1-thread-25_Remote-RocketIO.
        if(threadSuffix != null && threadSuffix.length() > 0) {
            currentThreadName = LogBuilder.newBuilder(originalThreadName).append(threadSuffix).toString();
            Thread.currentThread().setName(currentThreadName);
        }

        long start = System.currentTimeMillis();
        String currentQueueName = null;
        if(callback != null && callback instanceof BaseItemList) {
            currentQueueName = ((BaseItemList)callback).pipelineName;
        }
        BpasLog.debug(TAG, StringHelper.build("[", currentThreadName, "] start at ").append(ObjectDescriber.now()).append(", pipelineName=").append(currentQueueName).toString());
        try {
            if(task != null) {
                this.task.run();
            }
        } catch (Exception e) {
            BpasLog.debug(TAG, e);
        } finally {
            long end = System.currentTimeMillis();
            BpasLog.debug(TAG, StringHelper.build("[", currentThreadName, "] end   at ").append(ObjectDescriber.now()).append(", cost ").append((end - start)).append(" ms").toString());
            if(threadSuffix != null && threadSuffix.length() > 0) {
                Thread.currentThread().setName(originalThreadName);
            }

            // The callback is told the task finished even when the task threw.
            if(callback != null) {
                callback.onTaskDone();
            }
            // Returned to the pool last, after the callback; nothing in run touches the object
            // after this.
            taskPool.recycle(this);
        }
    }
}
