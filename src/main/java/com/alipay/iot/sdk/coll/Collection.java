/*
 * Hands data-collection records (behaviour events, key-value pairs, trade results, transaction and
 * secondary-transaction records, and Behavior objects) to native methods, always off the calling
 * thread. Each public method builds a Runnable around one native call and submits it either to the
 * executor from SDKThreadConfig, when one is set, or to a fixed pool owned by this class. The
 * caller returns right away, so native work runs later and in no guaranteed order. Exceptions
 * thrown inside a task are caught there and never reach the caller.
 */
package com.alipay.iot.sdk.coll;

import android.util.Log;

import com.alipay.iot.sdk.datadriver.DataDriverAPI;
import com.alipay.iot.sdk.executor.SDKThreadConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Collection {
    /**
     * Six worker threads created when the class loads and shared by every write method; it is used
     * only while SDKThreadConfig has no executor, so tasks queued here can run concurrently and
     * out of submission order.
     */
    private static ExecutorService mCachedThreadPool = Executors.newFixedThreadPool(6);

    /**
     * Queues one record for the native layer; it returns before the record is written and gives
     * the caller no result or error.
     */
    public static void WriteData(final CollectionAPI.BizType bizType,
                                 final String subType, final String eventId, final String data) {
        // Only BEHAVIOR records need an event id: a null or empty id is logged and the record
        // dropped. Any other type, even with a null id, is queued unchanged.
        if (bizType == CollectionAPI.BizType.BEHAVIOR) {
            if (eventId == null || eventId.isEmpty()) {
                Log.e("collection", "eventid is empty");
                return;
            }
        }
        // The executor is looked up on each call, so records go to the shared SDK executor once
        // one is configured and to the local pool before that.
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null bizType is not rejected earlier, because the BEHAVIOR comparison
                        // is just false; getNumber then throws NullPointerException here, and the
                        // catch below drops the record.
                        nativeWriteData(bizType.getNumber(), subType, eventId, data);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // 向NDK层发送数据
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteData(bizType.getNumber(), subType, eventId, data);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Works like WriteData but passes a Pair array. The task holds the caller's array reference,
     * so changes made to the array after this call but before the task runs are what reach the
     * native layer.
     */
    public static void WritePairs(final CollectionAPI.BizType bizType,
                                  final String subType, final String eventId, final Pair[] dataArr) {
        if (bizType == CollectionAPI.BizType.BEHAVIOR) {
            if (eventId == null || eventId.isEmpty()) {
                Log.e("collection", "eventid is empty");
                return;
            }
        }
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWritePairs(bizType.getNumber(), subType, eventId, dataArr);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // 向NDK层发送数据
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWritePairs(bizType.getNumber(), subType, eventId, dataArr);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Writes one trade outcome with no input checks; failReson and netType are turned into ints
     * only when the task runs, so a null for either is dropped there silently.
     */
    public static void WriteTradeData(final boolean result, final TradeDataConstants.TradeFailType failReson,
                                      final String failDesc, final TradeDataConstants.NetworkType netType, final int timeConsuming) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteTradeData(result, failReson.getNumber(), failDesc, netType.getNumber(), timeConsuming);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteTradeData(result, failReson.getNumber(), failDesc, netType.getNumber(), timeConsuming);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Queues a transaction record for a trade id and QR code. The int return does not come from
     * the native call, whose int result is discarded.
     */
    public static int WriteTransactionData(final String tradeId, final String qrCode) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This overload has no ftoken or barcode, so it passes empty strings to
                        // the same native entry point as the four-argument overload.
                        nativeWriteTransactionData(tradeId, qrCode, "", "");
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteTransactionData(tradeId, qrCode, "", "");
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Always 0 once the task is submitted, before the native write has run or could fail.
        return 0;
    }

    public static int WriteTransactionData(final String tradeId, final String qrCode, final String ftoken, final String barcode) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteTransactionData(tradeId, qrCode, ftoken, barcode);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteTransactionData(tradeId, qrCode, ftoken, barcode);
                    } catch (Exception e) {
                    }
                }
            });
        }
        return 0;
    }

    /**
     * The type reaches native code as its enum ordinal, so reordering or inserting
     * TransactionDataType constants changes the number the native side receives.
     */
    public static int WriteTransactionData(final DataDriverAPI.TransactionDataType type, final String tradeId) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteTransactionDataWithType(type.ordinal(), tradeId);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteTransactionDataWithType(type.ordinal(), tradeId);
                    } catch (Exception e) {
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Same dispatch as the four-argument WriteTransactionData, but routed to the
     * secondary-transaction native call; it also always returns 0.
     */
    public static int WriteSecondaryTransactionData(final String tradeId, final String qrCode, final String ftoken, final String barcode) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteSecondaryTransactionData(tradeId, qrCode, ftoken, barcode);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteSecondaryTransactionData(tradeId, qrCode, ftoken, barcode);
                    } catch (Exception e) {
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Secondary counterpart of the typed overload; the ordinal is again what crosses into native
     * code.
     */
    public static int WriteSecondaryTransactionData(final DataDriverAPI.TransactionDataType type, final String tradeId) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteSecondaryTransactionDataWithType(type.ordinal(), tradeId);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteSecondaryTransactionDataWithType(type.ordinal(), tradeId);
                    } catch (Exception e) {
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Hands the Behavior object itself to native code, with no null check; its state is read when
     * the task runs, not at the time of this call.
     */
    public static void writeSpm(final Behavior behavior) {
        if (SDKThreadConfig.getSdkThreadExecutor() != null) {
            SDKThreadConfig.getSdkThreadExecutor().getExecuteService(1001).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteSpm(behavior);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeWriteSpm(behavior);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The int results of the four transaction natives are ignored by every caller in this class.
     */
    private static native int nativeWriteSecondaryTransactionDataWithType(int type, String tradeId);

    private static native int nativeWriteSecondaryTransactionData(String tradeId, String qrCode, String ftoken, String barcode);

    private static native int nativeWriteTransactionDataWithType(int type, String tradeId);

    private static native int nativeWriteTransactionData(String tradeId, String qrCode, String ftoken, String barcode);

    /**
     * Receives the numeric biz type from BizType.getNumber rather than the enum itself.
     */
    private static native void nativeWriteData(int bizType, String subtype, String eventId, String data);

    /**
     * Receives the Pair array as passed by the caller, without copying.
     */
    private static native void nativeWritePairs(int bizType, String subtype, String eventId, Pair[] dataArr);

    /**
     * failReason and netType arrive as the numbers from getNumber on the TradeDataConstants enums.
     */
    private static native void nativeWriteTradeData(boolean result, int failReason, String failDesc, int netType,
    		int timeConsuming);

    /**
     * Receives the Behavior instance given to writeSpm.
     */
    private static native void nativeWriteSpm(Behavior behavior);
}
