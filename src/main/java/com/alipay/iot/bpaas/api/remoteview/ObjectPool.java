package com.alipay.iot.bpaas.api.remoteview;

import java.util.ArrayDeque;
import java.util.List;

/**
 * <p>An object pool holds onto a finite number of objects so they may be reused.
 * By doing so, it avoids repeatedly allocating and freeing memory.
 * </p><p>
 * If too many objects are released back into the pool (more than can fit),
 * then the excess objects are simply dropped.
 * </p>
 *
 * @param <T> The type of object in the pool.
 */
public abstract class ObjectPool<T> {
    public final ArrayDeque<T> pool;
    public final int maxSize;
    /**
     * Tracks the largest size the pool has reached after a release.
     */
    public int peakSize;

    public ObjectPool() {
        // By default the deque starts with room for 16 and the pool has no practical size limit.
        this(16, Integer.MAX_VALUE);
    }

    public ObjectPool(int initialSize) {
        this(initialSize, Integer.MAX_VALUE);
    }

    public ObjectPool(int initialSize, int maxSize) {
        pool = new ArrayDeque<>(initialSize);
        this.maxSize = maxSize;
    }

    /**
     * Factory callback to initialize new object instances.
     */
    public abstract T create();

    /**
     * Acquires an instance of the pooled object.
     * If the pool is empty, creates one
     *
     * @return The object.
     */
    public T acquire() {
        if (pool.size() == 0) {
            return create();
        } else {
            // pop takes from the head while add appends at the tail, so objects are reused oldest
            // first.
            return pool.pop();
        }
    }

    /**
     * Clear the pool.
     */
    public void clear() {
        pool.clear();
    }

    /**
     * Releases an instance of the pooled object.
     * <p>
     * When the object is released, it is returned to the pool.
     * </p>
     *
     * @param object The instance to release, must not be null.
     */
    public void release(T object) {
        if (object == null) {
            throw new IllegalArgumentException("object cannot be null.");
        }
        // When the pool is full, the object is dropped, but it is still reset below.
        if (pool.size() < maxSize) {
            pool.add(object);
            peakSize = Math.max(peakSize, pool.size());
        }
        // reset runs after the object has been pooled, so another thread acquiring at the same
        // time could get it before reset completes.
        if (object instanceof Recyclable) {
            ((Recyclable) object).reset();
        }
    }

    /**
     * Gives an instance back to the pool, as {@link #release(Object)} does.
     */
    public void recycle(T object) {
        release(object);
    }

    /**
     * Releases all instances of the pooled object.
     *
     * @param objects the items to release; must not be null, may contain null.
     */
    public void releaseAll(List<T> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("object cannot be null.");
        }
        ArrayDeque<T> pool = this.pool;
        int maxSize = this.maxSize;
        T obj;
        for (int i = 0; i < objects.size(); ++i) {
            obj = objects.get(i);
            // Null elements are skipped silently instead of throwing, unlike release().
            if (obj != null) {
                if (pool.size() < maxSize) {
                    pool.add(obj);
                }

                if (obj instanceof Recyclable) {
                    ((Recyclable) obj).reset();
                }
            }
        }
        // The peak is computed once after the loop; within this call the size only grows, so the
        // result is the same.
        peakSize = Math.max(peakSize, pool.size());
    }

    /**
     * get pool size
     *
     * @return pool's size
     */
    public int size() {
        return pool.size();
    }

    /*
     * 可回收对象
     */
    public interface Recyclable {

        /**
         * Called when the object is released to the pool.
         * Can be used to clean up references and reset state.
         */
        void reset();
    }
}
