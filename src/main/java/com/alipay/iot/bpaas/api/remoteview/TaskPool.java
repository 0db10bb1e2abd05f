/*
 * Pools TransactionRunnable objects behind synchronized methods. Tasks are handed out only through
 * newObject, so each one is set up with its work, label and priority.
 */
package com.alipay.iot.bpaas.api.remoteview;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskPool extends ObjectPool<TransactionRunnable> {
    public final AtomicInteger nextId = new AtomicInteger(1);

    public TaskPool(int minPoolSize, int maxPoolSize) {
        super(minPoolSize, maxPoolSize);
    }

    /**
     * create and acquire throw, so callers cannot get a task without its work and label.
     */
    @Deprecated
    @Override
    public TransactionRunnable create() {
        throw new RuntimeException("call newObject(Runnable, String) method instead.");
    }

    public synchronized TransactionRunnable newObject(Runnable r, String label) {
        return newObject(r, label, 0);
    }

    public synchronized TransactionRunnable newObject(Runnable r, String label, int priority) {
        TransactionRunnable task = null;
        // Only a newly created task consumes an id and gets an id-prefixed label; a reused one
        // takes the label exactly as passed.
        if(pool.size() == 0) {
            String id = String.valueOf(nextId.getAndIncrement());
            String threadLabel = id;
            if(label != null && label.length() > 0) {
                // For id 5 and label Remote-RocketIO, the label becomes 5_Remote-RocketIO; a null
                // or empty label becomes just 5.
                threadLabel = LogBuilder.newBuilder(id).append("_").append(label).toString();
            }
            label = threadLabel;
            task = new TransactionRunnable();
        } else {
            task = pool.pop();
        }
        task.setup(r, label, priority);
        return task;
    }

    @Deprecated
    @Override
    public TransactionRunnable acquire() {
        throw new RuntimeException("call obtain(Runnable, String, int) method instead.");
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized void recycle(TransactionRunnable obj) {
        super.recycle(obj);
    }

    @Override
    public synchronized void releaseAll(List<TransactionRunnable> objs) {
        super.releaseAll(objs);
    }
}
