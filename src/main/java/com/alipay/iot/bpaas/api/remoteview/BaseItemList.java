package com.alipay.iot.bpaas.api.remoteview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A named serial pipeline on an executor: items run one at a time in the order added. An item tells the pipeline it
 * is done through onTaskDone(), which runs the next one.
 */
public class BaseItemList implements Pipeline {
    /**
     * Used as the pipeline's name only; dispatch never reads it.
     */
    public final String pipelineName;
    public final List<TransactionRunnable> items = new ArrayList<>();
    /**
     * The item handed to the executor and not yet done, or null.
     */
    public volatile TransactionRunnable pending;
    private TransactionRunnable finished;
    private Executor executor;
    private boolean running;

    public BaseItemList(String name, Executor executor) {
        this.pipelineName = name;
        this.executor = executor;
    }

    public synchronized void start() {
        running = true;
        flush();
    }

    /**
     * Stops dispatching and drops the queued items; returns how many were dropped.
     */
    @Override
    public synchronized int stop() {
        running = false;
        int dropped = items.size();
        clear();
        return dropped;
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void add(TransactionRunnable runnable) {
        runnable.setCallback(this);
        items.add(runnable);
        // While an item is pending, the next one is started from onTaskDone, not here.
        if (pending == null) {
            flush();
        }
    }

    /**
     * Runs the next item when none is pending; returns how many stay queued.
     */
    public synchronized int flush() {
        // Only the item that onTaskDone marked as finished clears pending, so a flush from add or
        // start while an item still runs keeps it.
        if (pending != null && pending == finished) {
            pending = null;
        }
        if (running && pending == null && !items.isEmpty()) {
            pending = items.remove(0);
            // Cleared so an earlier finished mark can't match the new pending, even if the same
            // instance is queued again.
            finished = null;
            // Runs under the lock; an inline executor re-enters onTaskDone on the same thread,
            // which the reentrant lock allows.
            executor.execute(pending);
        }
        return items.size();
    }

    public synchronized void reset() {
        // An item already handed to the executor keeps running.
        items.clear();
        pending = null;
    }

    @Override
    public void execute(Runnable runnable) {
        add(TransactionRunnable.taskPool.newObject(runnable, ""));
    }

    @Override
    public void execute(Runnable runnable, String mutualExclude) {
        add(TransactionRunnable.taskPool.newObject(runnable, mutualExclude));
    }

    @Override
    public void execute(Runnable runnable, String mutualExclude, int code) {
        add(TransactionRunnable.taskPool.newObject(runnable, mutualExclude, code));
    }

    @Override
    public synchronized void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Called by the pending item when it has run: the pipeline goes on with the next item.
     */
    @Override
    public synchronized int onTaskDone() {
        finished = pending;
        return flush();
    }

    @Override
    public int getActiveCount() {
        // Read without the lock, relying on pending being volatile.
        return pending != null ? 1 : 0;
    }
}
