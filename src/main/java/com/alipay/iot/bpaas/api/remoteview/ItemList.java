package com.alipay.iot.bpaas.api.remoteview;

import java.util.Iterator;
import java.util.concurrent.Executor;

public class ItemList extends BaseItemList {
    public ItemList(String name, Executor executor) {
        super(name, executor);
    }

    /**
     * Returns the size before flushing; the flush is skipped while something is pending.
     */
    @Deprecated
    @Override
    public int flush() {
        int size = items != null ? items.size() : 0;
        if (pending == null) {
            super.flush();
        }
        return size;
    }

    @Override
    public void reset() {
        items.clear();
        pending = null;
    }

    /**
     * Clears pending first so the base flush always runs, and returns its result.
     */
    public int sizeAndReset() {
        pending = null;
        return super.flush();
    }

    /**
     * Ends the pending transaction when it has this name, so the next one runs; any other name
     * leaves the pipeline as it is. Returns how many stay queued.
     */
    public synchronized int remove(String transactionName) {
        TransactionRunnable current = pending;
        if (current != null && transactionName.equals(current.getTransactionName())) {
            return sizeAndReset();
        }
        return items.size();
    }

    /**
     * Drops the queued transaction with this name.
     */
    public synchronized void cancel(String transactionName) {
        for (Iterator<TransactionRunnable> iterator = items.iterator(); iterator.hasNext(); ) {
            if (transactionName.equals(iterator.next().getTransactionName())) {
                iterator.remove();
                return;
            }
        }
    }
}
