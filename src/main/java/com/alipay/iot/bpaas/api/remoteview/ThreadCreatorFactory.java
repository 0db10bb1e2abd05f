/*
 * Holds the ThreadCreator used across the process, which is DEFAULT_CREATOR unless setCreator
 * installs another. getCreator returns whichever creator is current. The default starts one
 * HandlerThread per createHandler call and builds standard JDK executors.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadCreatorFactory {
    public static final ThreadCreator DEFAULT_CREATOR = new ThreadCreator() {
        // Each createHandler call overwrites this field, so quit() stops only the most recently
        // started thread.
        public HandlerThread thread;

        @Override
        public Handler createHandler(String threadName) {
            try {
                HandlerThread handlerThread = new HandlerThread(threadName);
                thread = handlerThread;
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                Handler handler = new Handler(looper);
                return handler;
            } catch (Throwable e) {
                BpasLog.debug("ThreadCreatorFactory", "start thread error " + threadName, e);
                if (thread != null) {
                    thread.quit();
                }
                thread = null;
            }
            return null;
        }

        @Override
        public ScheduledThreadPoolExecutor createScheduledExecutor(int corePoolSize,
                                                                   ThreadFactory threadFactory) {
            // Executors.newScheduledThreadPool returns a ScheduledThreadPoolExecutor, so this cast
            // holds.
            return (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(corePoolSize, threadFactory);
        }

        @Override
        public ThreadPoolExecutor createCachedExecutor(ThreadFactory threadFactory) {
            return (ThreadPoolExecutor) Executors.newCachedThreadPool(threadFactory);
        }

        @Override
        public void quit() {
            if (thread != null) {
                thread.quit();
            }
            thread = null;
        }
    };

    /**
     * setCreator replaces this field, and only getCreator calls made after the swap return the new
     * creator.
     */
    public static ThreadCreator creator = DEFAULT_CREATOR;

    public static ThreadCreator getCreator() {
        return creator;
    }

    public static void setCreator(ThreadCreator creator) {
        ThreadCreatorFactory.creator = creator;
    }
}
