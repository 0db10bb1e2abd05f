/*
 * Represents one IPC call's outcome as a Future. A subclass's invoke makes the call and ends it
 * with complete or fail, while startTimer arms a timeout on the given handler. Whichever comes
 * first, complete or onTimeout, marks the future done under its monitor, wakes any thread blocked
 * in get, and reports to the IpcResultHandler, posting to the handler when there is one. Later
 * outcomes are ignored, reset clears the state and the timer for reuse, and cancel is not
 * supported.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.system.ErrnoException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class IpcFuture<T> implements Future<IpcResult<T>> {

    public static final String TAG = "IpcFeature";

    public String name;
    /**
     * Together with responded this makes isDone; each guards against the other, so at most one is
     * set between resets.
     */
    public boolean timedOut;
    public IpcResult<T> result;
    public boolean responded = false;
    /**
     * -1 means no timeout, so startTimer arms nothing.
     */
    public long timeoutMillis = -1;

    public final Handler handler;
    public final IpcResultHandler<T> callback;
    /**
     * The same Runnable instance is used each time, so removeCallbacks can cancel it.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public interface IpcResultHandler<T> {

        void onTimeout(IpcFuture<T> invoker);

        void onComplete(IpcFuture<T> invoker);

        void onEvent(IpcFuture<T> invoker, String code, String event, Bundle data);
    }

    /**
     * Told by a request when its IPC call has ended, so the channel drops it from its running tasks.
     */
    public interface TaskListener {

        void onComplete(IpcFuture<?> invoker);

        void onEvent(IpcFuture<?> invoker, String code, String event, Bundle data);
    }

    public abstract void invoke(IInterface service, TaskListener listener) throws RemoteException, ErrnoException, IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    /**
     * Result and notify happen under the lock, so a waiting get wakes up with the result set. The
     * timer is removed so it can't fire afterwards. Without a handler, the callback runs on the
     * calling thread while the lock is still held.
     */
    public void complete(IpcResult<T> result) {
        synchronized (this) {
            if (isDone()) {
                BpasLog.warn(TAG, "ignore result, already response");
                return;
            }
            this.result = result;
            responded = true;
            notify();
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
            }
            if (callback != null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(IpcFuture.this);
                        }
                    });
                } else {
                    callback.onComplete(this);
                }
            }
        }
    }

    /**
     * Cancels any pending timeout and clears the outcome but keeps timeoutMillis, so startTimer
     * can arm the same duration again.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        responded = false;
        timedOut = false;
        result = null;
    }

    public IpcResult<T> getResult() {
        return result;
    }

    /**
     * Returns null both before any result and for a failure, since failureResult never sets value.
     */
    public T getValue() {
        if (result != null) {
            return result.value;
        }
        return null;
    }

    /**
     * A positive value sets the timeout, a negative one disables it, and zero leaves it as it was;
     * for example, setTimeout(5000) then setTimeout(0) keeps 5000.
     */
    public void setTimeout(long timeout) {
        if (timeout > 0) {
            timeoutMillis = timeout;
        } else if (timeout < 0) {
            timeoutMillis = -1;
        }
    }

    /**
     * Checked again here under the same lock, so a late failure never replaces an earlier result
     * or a timeout.
     */
    public void fail(int code, String message) {
        synchronized (this) {
            if (!isDone()) {
                complete(failureResult(code, message));
            }
        }
    }

    /**
     * Arms the stored timeout; with no handler no timer starts, and only get's own wait limits how
     * long a caller blocks.
     */
    public void startTimer() {
        if (handler != null) {
            long duration = getTimeout();
            if (duration > 0) {
                handler.postDelayed(timeoutTask, duration);
            }
            BpasLog.warn(TAG, "startTimeoutTimer duration=" + duration);
        }
    }

    /**
     * Replaces a running timer without changing timeoutMillis, and a duration of zero or less
     * cancels it without arming a new one.
     */
    public void updateTimeout(long duration) {
        if (isDone()) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            if (duration > 0) {
                handler.postDelayed(timeoutTask, duration);
            }
            BpasLog.warn(TAG, "updateTimeoutTimer duration=" + duration);
        }
    }

    /**
     * The lock is released before the callback, and the callback is skipped when complete already
     * won.
     */
    public void onTimeout() {
        BpasLog.warn(TAG, "future timeout");
        synchronized (this) {
            if (isDone()) {
                return;
            }
            timedOut = true;
            notify();
        }
        if (callback == null) {
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTimeout(IpcFuture.this);
                }
            });
        } else {
            callback.onTimeout(this);
        }
    }

    /**
     * handler may be null; callbacks then run on the calling thread and timers never start.
     */
    public IpcFuture(String name, Handler handler, IpcResultHandler<T> callback) {
        this.handler = handler;
        this.callback = callback;
        this.name = name;
    }

    public IpcResult<T> failureResult(int code, String message) {
        IpcResult<T> result = new IpcResult<>();
        result.success = false;
        result.code = code;
        result.message = message;
        return result;
    }

    /**
     * code and message keep their defaults of 0 and null.
     */
    public IpcResult<T> successResult(T value) {
        IpcResult<T> result = new IpcResult<>();
        result.success = true;
        result.value = value;
        return result;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isDone() {
        synchronized (this) {
            return timedOut || responded;
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public IpcResult<T> get() throws InterruptedException {
        // With no timeout given, it waits for at most one hour.
        return get(1, TimeUnit.HOURS);
    }

    @Override
    public IpcResult<T> get(long timeout, TimeUnit unit) throws InterruptedException {
        // Blocking on the main thread is only logged, not prevented. A future that already
        // responded or timed out returns at once.
        if (!isDone()) {
            Thread currentThread = Thread.currentThread();
            if (currentThread == Looper.getMainLooper().getThread()) {
                BpasLog.warn(TAG, "future get forbidden run in main thread");
            }
            synchronized (this) {
                if (!isDone()) {
                    // A single wait with no loop: it returns on timeout, notify or a spurious
                    // wakeup, so the result may be null. It returns early when the future times
                    // out, because onTimeout calls notify.
                    wait(unit.toMillis(timeout));
                }
            }
        }
        // result is null when the wait ended through a timeout, elapsed time or a wakeup before
        // any response.
        return result;
    }

    public String getName() {
        return name;
    }
}
