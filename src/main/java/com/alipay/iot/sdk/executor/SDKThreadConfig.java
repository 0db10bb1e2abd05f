package com.alipay.iot.sdk.executor;

import java.util.concurrent.ExecutorService;

/**
 * Lets the host run the SDK's background work on its own executors. With none set the SDK uses its own threads.
 */
public class SDKThreadConfig {

    /**
     * Gives the executor for a kind of work: 1001 collection, 1002 SDK utilities, 1003 activation polling,
     * 1004 environment detection.
     */
    public interface SdkThreadExecutor {
        ExecutorService getExecuteService(int type);
    }

    /**
     * The field is volatile so that an executor set on one thread is seen by SDK threads without
     * locking.
     */
    private static volatile SdkThreadExecutor sSdkThreadExecutor;

    public static SdkThreadExecutor getSdkThreadExecutor() {
        return sSdkThreadExecutor;
    }

    public static void setSdkThreadExecutor(SdkThreadExecutor executor) {
        // Passing null makes the SDK go back to its own threads.
        sSdkThreadExecutor = executor;
    }
}
