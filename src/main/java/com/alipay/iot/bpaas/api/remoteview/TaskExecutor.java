/*
 * Process-wide task scheduler built on one cached thread pool and one scheduled pool, both fed by
 * the same low-priority thread factory. Work is wrapped in pooled TransactionRunnable objects and
 * goes to one of four places: straight to the pool, to a lazily started global pipeline, to a
 * lazily started transaction pipeline whose entries can be removed or cancelled by id, or to named
 * pipelines created on demand and kept in pipelineMap. Every pipeline is given the shared
 * executor. Every method that takes a thread name rejects an empty one with
 * IllegalArgumentException.
 */
package com.alipay.iot.bpaas.api.remoteview;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
    /**
     * Read once at class load. With 8 processors, SCHEDULED_POOL_SIZE is 9 and MAX_POOL_SIZE is
     * 25.
     */
    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    public static final String EXECUTOR_NAME = "AsyTskExecutor";
    public static final String GLOBAL_PIPELINE_NAME = "GlobalStandardPipeline";
    public static final int MAX_POOL_SIZE;
    public static final int SCHEDULED_POOL_SIZE;
    public static final ThreadFactory THREAD_FACTORY;
    public final ThreadPoolExecutor executor;
    /**
     * Null until first use; it is volatile so the unlocked fast-path read in getGlobalPipeline
     * sees a fully published pipeline.
     */
    public volatile BaseItemList globalPipeline;
    /**
     * Holds named pipelines other than the global one, keyed by the exact name; lookup here is
     * case-sensitive, while the check for the global name ignores case.
     */
    public final ConcurrentHashMap<String, BaseItemList> pipelineMap;
    public final ScheduledExecutorService scheduledExecutor;
    /**
     * Null until first use; it is volatile for the same lock-free fast path as globalPipeline.
     */
    public volatile ItemList transactionPipeline;

    static {
        SCHEDULED_POOL_SIZE = CORE_POOL_SIZE + 1;
        MAX_POOL_SIZE = (CORE_POOL_SIZE * 3) + 1;
        THREAD_FACTORY = new ThreadFactory() {
            // Names threads AsyTskExecutor_thread#1_, #2_ and so on; numbering starts at 1 because
            // incrementAndGet runs before the append.
            public final AtomicInteger threadCounter = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable runnable) {
                if (runnable != null) {
                    StringBuilder sb = LogBuilder.newBuilder("AsyTskExecutor_thread#");
                    sb.append(this.threadCounter.incrementAndGet());
                    sb.append("_");
                    Thread thread = new Thread(runnable, sb.toString());
                    // The lowest thread priority, so these workers give way to UI work.
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                }
                throw new IllegalArgumentException("null == runnable");
            }
        };
    }

    // Created after the thread factory and pool sizes are set up
    public static TaskExecutor INSTANCE = new TaskExecutor();

    public TaskExecutor() {
        ThreadFactory threadFactory = THREAD_FACTORY;
        // Both pools use THREAD_FACTORY, so all worker threads are named and prioritised the same
        // way.
        this.executor = ThreadCreatorFactory.getCreator().createCachedExecutor(threadFactory);
        this.scheduledExecutor = ThreadCreatorFactory.getCreator().createScheduledExecutor(SCHEDULED_POOL_SIZE, threadFactory);
        this.pipelineMap = new ConcurrentHashMap<>();
        // These casts assume the creator returns a ThreadPoolExecutor, and they fail when one is
        // not.
        ((ThreadPoolExecutor) this.scheduledExecutor).setKeepAliveTime(60L, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) this.scheduledExecutor).allowCoreThreadTimeOut(true);
        ((ThreadPoolExecutor) this.scheduledExecutor).setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // When a pool refuses a task, the submitting thread runs it itself, so under load a caller
        // may block doing the work instead of losing it.
        this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Double-checked lazy start; the volatile field and the synchronized re-check guarantee a
     * single started pipeline.
     */
    private BaseItemList getGlobalPipeline() {
        // Reads the volatile field once into a local, so an already started pipeline costs one
        // read and no lock.
        BaseItemList pipeline = this.globalPipeline;
        if (pipeline != null) {
            return pipeline;
        }
        synchronized (this) {
            if (this.globalPipeline == null) {
                pipeline = new BaseItemList(GLOBAL_PIPELINE_NAME, this.executor);
                this.globalPipeline = pipeline;
                pipeline.start();
            }
        }
        return this.globalPipeline;
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Uses the same double-checked lazy start as getGlobalPipeline, but builds an ItemList, the
     * type whose remove, cancel and clear the transaction methods call.
     */
    private ItemList getTransactionPipeline() {
        ItemList pipeline = this.transactionPipeline;
        if (pipeline != null) {
            return pipeline;
        }
        synchronized (this) {
            if (this.transactionPipeline == null) {
                pipeline = new ItemList("TransactionPipeline", this.executor);
                this.transactionPipeline = pipeline;
                pipeline.start();
            }
        }
        return this.transactionPipeline;
    }

    public final Executor getExecutor() {
        return this.executor;
    }

    /**
     * The getters start a pipeline that was never used only to stop it at once. Pipelines are
     * stopped first; then both pools are shut down, which lets queued pool tasks finish but
     * accepts no new ones.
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

    /**
     * Returns nothing, so unlike postTask a task queued here has no name to remove or cancel it
     * by.
     */
    public void postToGlobalPipeline(Runnable runnable, String threadName) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, threadName));
        } else {
            throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
        }
    }

    /**
     * Bypasses every pipeline; the returned future is the only handle for cancelling the delayed
     * task.
     */
    public ScheduledFuture<?> scheduleDelayed(Runnable runnable, String threadName, long delay, TimeUnit timeUnit) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            return this.scheduledExecutor.schedule(TransactionRunnable.taskPool.newObject(runnable, threadName), delay, timeUnit);
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    /**
     * An empty id is rejected here, whereas cancelTransaction treats an empty id as a request to
     * clear everything.
     */
    public void removeTransaction(String id) {
        if (!ObjectDescriber.isEmpty(id)) {
            // Only the pending transaction with this id ends; the next queued one then runs.
            getTransactionPipeline().remove(id);
        } else {
            throw new IllegalArgumentException("The parameter \"id\" can't be empty.");
        }
    }

    /**
     * One wrapper object is created and reused for every run of the repeating schedule.
     */
    public ScheduledFuture<?> scheduleFixedRate(Runnable runnable, String threadName, long initialDelay, long period, TimeUnit timeUnit) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            return this.scheduledExecutor.scheduleAtFixedRate(TransactionRunnable.taskPool.newObject(runnable, threadName), initialDelay, period, timeUnit);
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    /**
     * Returns the wrapper's transaction name as the handle for the queued task.
     */
    public String postTask(Runnable runnable, String threadName) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            TransactionRunnable transaction = TransactionRunnable.taskPool.newObject(runnable, threadName);
            getTransactionPipeline().add(transaction);
            return transaction.getTransactionName();
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    public void cancelTransaction(String id) {
        // An empty id clears every queued transaction; any other id drops only that one.
        if (ObjectDescriber.isEmpty(id)) {
            getTransactionPipeline().clear();
        } else {
            getTransactionPipeline().cancel(id);
        }
    }

    /**
     * The priority is stored in the wrapper; how it orders work is left to the global pipeline.
     */
    public void executeGlobalWithPriority(Runnable runnable, String threadName, int priority) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, threadName, priority));
        } else {
            throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
        }
    }

    /**
     * Each run starts a delay after the previous one ends, unlike scheduleFixedRate. With
     * initialDelay 0, a 5 s delay and a 2 s task, runs begin at 0, 7 and 14 s.
     */
    public ScheduledFuture<?> scheduleFixedDelay(Runnable runnable, String threadName, long initialDelay, long delay, TimeUnit timeUnit) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            return this.scheduledExecutor.scheduleWithFixedDelay(TransactionRunnable.taskPool.newObject(runnable, threadName), initialDelay, delay, timeUnit);
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    /**
     * An empty name, or any casing of GlobalStandardPipeline, goes to the global pipeline, so
     * globalstandardpipeline never gets an entry in pipelineMap.
     */
    public void executeOnPipelineWithPriority(String pipelineName, Runnable runnable, String threadName, int priority) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            if (ObjectDescriber.isEmpty(pipelineName) || pipelineName.equalsIgnoreCase(GLOBAL_PIPELINE_NAME)) {
                getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, threadName, priority));
                return;
            }
            // The lookup needs no lock; the lock is taken only when the name has no pipeline yet.
            BaseItemList baseItemList = this.pipelineMap.get(pipelineName);
            if (baseItemList == null) {
                // Created under the lock, so concurrent first calls for one name share a single
                // started pipeline.
                synchronized (this) {
                    baseItemList = this.pipelineMap.get(pipelineName);
                    if (baseItemList == null) {
                        baseItemList = new BaseItemList(pipelineName, this.executor);
                        // The pipeline is started before it is put in the map, so other threads
                        // never find an unstarted one.
                        baseItemList.start();
                        this.pipelineMap.put(pipelineName, baseItemList);
                    }
                }
            }
            baseItemList.add(TransactionRunnable.taskPool.newObject(runnable, threadName, priority));
            return;
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    /**
     * Works like postTask, but also stores a priority in the wrapper.
     */
    public String postTaskWithPriority(Runnable runnable, String threadName, int priority) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            TransactionRunnable transaction = TransactionRunnable.taskPool.newObject(runnable, threadName, priority);
            getTransactionPipeline().add(transaction);
            return transaction.getTransactionName();
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    /**
     * Routes like executeOnPipelineWithPriority, without a priority. Named pipelines are only
     * stopped by shutdown and are never removed from pipelineMap here.
     */
    public void executeOnPipeline(String pipelineName, Runnable runnable, String threadName) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            if (ObjectDescriber.isEmpty(pipelineName) || pipelineName.equalsIgnoreCase(GLOBAL_PIPELINE_NAME)) {
                getGlobalPipeline().add(TransactionRunnable.taskPool.newObject(runnable, threadName));
                return;
            }
            BaseItemList baseItemList = this.pipelineMap.get(pipelineName);
            if (baseItemList == null) {
                // Created under the lock, so concurrent first calls for one name share a single
                // started pipeline.
                synchronized (this) {
                    baseItemList = this.pipelineMap.get(pipelineName);
                    if (baseItemList == null) {
                        baseItemList = new BaseItemList(pipelineName, this.executor);
                        baseItemList.start();
                        this.pipelineMap.put(pipelineName, baseItemList);
                    }
                }
            }
            baseItemList.add(TransactionRunnable.taskPool.newObject(runnable, threadName));
            return;
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }

    /**
     * Runs directly on the cached pool, outside any pipeline. A rejected task runs on the caller's
     * thread; after shutdown, CallerRunsPolicy discards it silently.
     */
    public void execute(Runnable runnable, String threadName) {
        if (!ObjectDescriber.isEmpty(threadName)) {
            this.executor.execute(TransactionRunnable.taskPool.newObject(runnable, threadName));
            return;
        }
        throw new IllegalArgumentException("The parameter \"threadName\" can't be empty.");
    }
}
