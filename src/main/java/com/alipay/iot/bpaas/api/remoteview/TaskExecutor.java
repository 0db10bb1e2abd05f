package com.alipay.iot.bpaas.api.remoteview;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide executor: a cached pool, a scheduled pool, and named serial pipelines built on the
 * cached pool.
 */
public final class TaskExecutor {
    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    public static final String EXECUTOR_NAME = "AsyTskExecutor";
    public static final String GLOBAL_PIPELINE_NAME = "GlobalStandardPipeline";
    public static final int MAX_POOL_SIZE;
    public static final int SCHEDULED_POOL_SIZE;
    public static final ThreadFactory THREAD_FACTORY;
    public final ThreadPoolExecutor executor;
    public volatile BaseItemList globalPipeline;
    public final ConcurrentHashMap<String, BaseItemList> pipelineMap;
    public final ScheduledExecutorService scheduledExecutor;
    public volatile ItemList transactionPipeline;

    static {
        // With 4 processors the scheduled pool has 5 threads and the maximum is 13.
        int i = CORE_POOL_SIZE;
        SCHEDULED_POOL_SIZE = i + 1;
        MAX_POOL_SIZE = (i * 3) + 1;
        THREAD_FACTORY = new ThreadFactory() {
            public final AtomicInteger threadCounter = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable runnable) {
                if (runnable != null) {
                    StringBuilder sb = LogBuilder.newBuilder("AsyTskExecutor_thread#");
                    sb.append(this.threadCounter.incrementAndGet());
                    sb.append("_");
                    Thread thread = new Thread(runnable, sb.toString());
                    // Priority 1 is the lowest thread priority, so these workers give way to UI
                    // work.
                    thread.setPriority(1);
                    return thread;
                }
                throw new IllegalArgumentException("null == runnable");
            }
        };
    }

    // Created after the thread factory and pool sizes are set up
    public static TaskExecutor INSTANCE = new TaskExecutor();

    public TaskExecutor() {
        ThreadCreator createLimitedPoolExecutor = ThreadCreatorFactory.getCreator();
        ThreadFactory threadFactory = THREAD_FACTORY;
        this.executor = createLimitedPoolExecutor.createCachedExecutor(threadFactory);
        // This cast assumes the creator returns a ThreadPoolExecutor, and it fails when one is
        // not.
        this.scheduledExecutor = ThreadCreatorFactory.getCreator().createScheduledExecutor(SCHEDULED_POOL_SIZE, threadFactory);
        this.pipelineMap = new ConcurrentHashMap<>();
        ((ThreadPoolExecutor) this.scheduledExecutor).setKeepAliveTime(60L, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) this.scheduledExecutor).allowCoreThreadTimeOut(true);
        ((ThreadPoolExecutor) this.scheduledExecutor).setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // When a pool is full or shut down, the submitting thread runs the task itself rather than
        // dropping it.
        this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Double-checked lazy start; the volatile field and the synchronized re-check guarantee a
     * single started pipeline.
     */
    private BaseItemList getGlobalPipeline() {
        BaseItemList baseItemList = this.globalPipeline;
        if (baseItemList != null) {
            return baseItemList;
        }
        synchronized (this) {
            if (this.globalPipeline == null) {
                BaseItemList baseItemList2 = new BaseItemList(GLOBAL_PIPELINE_NAME, this.executor);
                this.globalPipeline = baseItemList2;
                baseItemList2.start();
            }
        }
        return this.globalPipeline;
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    private ItemList getTransactionPipeline() {
        ItemList itemList = this.transactionPipeline;
        if (itemList != null) {
            return itemList;
        }
        synchronized (this) {
            if (this.transactionPipeline == null) {
                ItemList itemList2 = new ItemList("TransactionPipeline", this.executor);
                this.transactionPipeline = itemList2;
                itemList2.start();
            }
        }
        return this.transactionPipeline;
    }

    public final Executor getExecutor() {
        return this.executor;
    }

    /**
     * Calling the getters here starts any pipeline that was never used, only to stop it again.
     */
    public void shutdown() {
        getTransactionPipeline().stop();
        getGlobalPipeline().stop();
        for (BaseItemList baseItemList : this.pipelineMap.values()) {
            baseItemList.stop();
        }
        this.executor.shutdown();
        this.scheduledExecutor.shutdown();
    }

    public void postToGlobalPipeline(Runnable runnable, String str) {
        if (!ObjectDescriber.isEmpty(str)) {
            getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, str));
        } else {
            throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
        }
    }

    public ScheduledFuture<?> scheduleDelayed(Runnable runnable, String str, long j, TimeUnit timeUnit) {
        if (!ObjectDescriber.isEmpty(str)) {
            return this.scheduledExecutor.schedule(TransactionRunnable.taskPool.newObject(runnable, str), j, timeUnit);
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public void removeTransaction(String str) {
        if (!ObjectDescriber.isEmpty(str)) {
            // Only the pending transaction with this id ends; the next queued one then runs.
            getTransactionPipeline().remove(str);
        } else {
            throw new IllegalArgumentException("The parameter \"id\" can't be empty.");
        }
    }

    public ScheduledFuture<?> scheduleFixedRate(Runnable runnable, String str, long j, long j2, TimeUnit timeUnit) {
        if (!ObjectDescriber.isEmpty(str)) {
            return this.scheduledExecutor.scheduleAtFixedRate(TransactionRunnable.taskPool.newObject(runnable, str), j, j2, timeUnit);
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public String postTask(Runnable runnable, String str) {
        if (!ObjectDescriber.isEmpty(str)) {
            TransactionRunnable obtain = TransactionRunnable.taskPool.newObject(runnable, str);
            getTransactionPipeline().add(obtain);
            return obtain.getTransactionName();
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public void cancelTransaction(String str) {
        // An empty id clears every queued transaction; any other id drops only that one.
        if (ObjectDescriber.isEmpty(str)) {
            getTransactionPipeline().clear();
        } else {
            getTransactionPipeline().cancel(str);
        }
    }

    public void executeGlobalWithPriority(Runnable runnable, String str, int i) {
        if (!ObjectDescriber.isEmpty(str)) {
            getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, str, i));
        } else {
            throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
        }
    }

    public ScheduledFuture<?> scheduleFixedDelay(Runnable runnable, String str, long j, long j2, TimeUnit timeUnit) {
        if (!ObjectDescriber.isEmpty(str)) {
            return this.scheduledExecutor.scheduleWithFixedDelay(TransactionRunnable.taskPool.newObject(runnable, str), j, j2, timeUnit);
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public void executeOnPipelineWithPriority(String str, Runnable runnable, String str2, int i) {
        if (!ObjectDescriber.isEmpty(str2)) {
            // A null, empty or differently-cased global name sends the task to the global
            // pipeline.
            if (ObjectDescriber.isEmpty(str) || str.equalsIgnoreCase(GLOBAL_PIPELINE_NAME)) {
                getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, str2, i));
                return;
            }
            BaseItemList baseItemList = this.pipelineMap.get(str);
            if (baseItemList == null) {
                // Created under the lock, so concurrent first calls for one name share a single
                // started pipeline.
                synchronized (this) {
                    baseItemList = this.pipelineMap.get(str);
                    if (baseItemList == null) {
                        baseItemList = new BaseItemList(str, this.executor);
                        baseItemList.start();
                        this.pipelineMap.put(str, baseItemList);
                    }
                }
            }
            baseItemList.add(TransactionRunnable.taskPool.newObject(runnable, str2, i));
            return;
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public String postTaskWithPriority(Runnable runnable, String str, int i) {
        if (!ObjectDescriber.isEmpty(str)) {
            TransactionRunnable obtain = TransactionRunnable.taskPool.newObject(runnable, str, i);
            getTransactionPipeline().add(obtain);
            return obtain.getTransactionName();
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public void executeOnPipeline(String str, Runnable runnable, String str2) {
        if (!ObjectDescriber.isEmpty(str2)) {
            if (ObjectDescriber.isEmpty(str) || str.equalsIgnoreCase(GLOBAL_PIPELINE_NAME)) {
                getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, str2));
                return;
            }
            BaseItemList baseItemList = this.pipelineMap.get(str);
            if (baseItemList == null) {
                // Created under the lock, so concurrent first calls for one name share a single
                // started pipeline.
                synchronized (this) {
                    baseItemList = this.pipelineMap.get(str);
                    if (baseItemList == null) {
                        baseItemList = new BaseItemList(str, this.executor);
                        baseItemList.start();
                        this.pipelineMap.put(str, baseItemList);
                    }
                }
            }
            baseItemList.add(TransactionRunnable.taskPool.newObject(runnable, str2));
            return;
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public void execute(Runnable runnable, String str) {
        if (!ObjectDescriber.isEmpty(str)) {
            this.executor.execute(TransactionRunnable.taskPool.newObject(runnable, str));
            return;
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }
}
