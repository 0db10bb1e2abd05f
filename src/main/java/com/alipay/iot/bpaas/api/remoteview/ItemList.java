package com.alipay.iot.bpaas.api.remoteview;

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
}
