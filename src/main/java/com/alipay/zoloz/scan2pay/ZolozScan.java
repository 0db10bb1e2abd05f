/*
 * Connects to a scan-to-pay service in another app and relays its scan results and error codes to
 * a caller's ScanCallback. All binding, registering and reconnecting runs in turn on one
 * background HandlerThread, and bindService blocks that thread for up to TIMEOUT seconds until the
 * connection's latch is released. ServiceConnection callbacks arrive on the main thread and change
 * the same fields (mScanToPayService, mServiceConnection, mScanCallback). When the service
 * disconnects, the error is reported, the binding is dropped, and after DELAYED_CONNNECT_TIME the
 * reconnect rebinds and registers the last callback and mExtInfo again.
 */
package com.alipay.zoloz.scan2pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alipay.util.StringHelper;
import com.alipay.zoloz.scan2pay.service.IScan2PayCallback;
import com.alipay.zoloz.scan2pay.service.IScan2PayService;
import com.alipay.zoloz.smile2pay.internal.ZCodeConstants;
import com.alipay.zoloz.smile2pay.logger.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ZolozScan {
    public static final String TAG = "Zoloz_Scan";


    public static final String SMILE2PAY_PACKAGE = "com.alipay.zoloz.smile";

    /**
     * Used with SMILE2PAY_PACKAGE in bindService, so the intent resolves only inside that package.
     */
    public static final String SCAN2PAY_ACTION = "com.alipay.zoloz.scan2pay.service.Scan2PayService";

    /**
     * Seconds bindService waits for onServiceConnected; after a timeout mScanToPayService is still
     * null and doRegister reports SMILE_SERVICE_ERROR.
     */
    public static final int TIMEOUT = 15;

    /**
     * Milliseconds between a disconnect and the reconnect attempt.
     */
    public static final int DELAYED_CONNNECT_TIME = 1000;

    public final Context mContext;

    /**
     * One worker thread runs register, unregister and reconnect work in order, so a blocking bind
     * never stalls the caller.
     */
    public final Handler mHandler;

    /**
     * Null means not connected: register binds again, and unbindService resets it.
     */
    public IScan2PayService mScanToPayService;

    /**
     * One stub is made in the constructor and passed to every register and unregister call.
     */
    public IScan2PayCallback mIScanToCallback;

    public ScanServiceConnection mServiceConnection;

    /**
     * Set only after the remote register call returns, cleared by unregister; the stub forwards to
     * whatever it holds when an event arrives.
     */
    public ScanCallback mScanCallback;

    public Map<String, Object> mExtInfo = new HashMap<String, Object>();

    /**
     * initCallback must run before any register, so the stub exists when doRegister passes it.
     */
    public ZolozScan(Context context) {
        this.mContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("zoloz_scan_instance");
        thread.setDaemon(true);
        thread.setPriority(Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.mHandler = new Handler(thread.getLooper());
        initCallback();
        Log.w(TAG, "HandlerThread(zoloz_scan_instance).start()");
    }

    /**
     * Returns at once; the outcome reaches scanCallback only as events from the worker thread.
     */
    public void register(final Map<String, Object> extInfo, final ScanCallback scanCallback) {
        Log.i(TAG, StringHelper
                .build("register() begin, params:")
                .append(null == extInfo ? "null" : TextUtils.join(",", extInfo.entrySet()))
                .toString());
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "register() in worker thread begin");
                // Merged on the worker thread that sends it, so each register sends its own map.
                setExtInfo(extInfo);
                try {
                    if (null == mScanToPayService) {
                        bindService();
                    }
                    doRegister(mExtInfo, scanCallback);
                } catch (Throwable e) {
                    Log.w(TAG, e);
                    // Any throwable, including a RemoteException from doRegister, becomes
                    // SMILE_APP_ERROR.
                    handleException(ZCodeConstants.SMILE_APP_ERROR, scanCallback);
                }
            }
        });
    }

    /**
     * The argument is not used: the shared stub is unregistered, mScanCallback is cleared even on
     * failure, and the binding is kept.
     */
    public void unregister(ScanCallback scanCallback) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "register() in worker thread begin");
                try {
                    if (null != mScanToPayService) {
                        mScanToPayService.unregisterScanPay(mIScanToCallback);
                    }
                } catch (Throwable e) {
                    Log.w(TAG, e);
                } finally {
                    mScanCallback = null;
                }
            }
        });
    }

    private void bindService() {
        Intent intent = new Intent();
        intent.setAction(SCAN2PAY_ACTION);
        intent.setPackage(SMILE2PAY_PACKAGE);
        // A bind that never connected is released before the new one replaces it.
        if (null != mServiceConnection) {
            unbindService();
        }
        mServiceConnection = new ScanServiceConnection();
        boolean ret = false;
        try {
            Log.i(TAG, "bindService : begin");
            // BIND_AUTO_CREATE starts the service if it is not running.
            ret = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindService : ret = " + ret);
            if (ret) {
                Log.d(TAG, "serviceConnection.countDownLatch.await(" + TIMEOUT + ", TimeUnit.SECONDS) begin.");
                // A timeout is not checked here; callers find out through mScanToPayService still
                // being null.
                mServiceConnection.countDownLatch.await(TIMEOUT, TimeUnit.SECONDS);
                Log.d(TAG, "serviceConnection.countDownLatch end. ScanToPayService=" + mScanToPayService);
            }
        } catch (Throwable e) {
            Log.w(TAG, e);
        }

        // Only a refused bind is released; after a timeout the connection stays, so a late
        // onServiceConnected can still set the service.
        if (!ret) {
            unbindService();
        }
    }

    private void unbindService() {
        Log.e(TAG, StringHelper.build("unbindService() serviceConnection=").append(mServiceConnection).toString());
        try {
            if (null != mServiceConnection) {
                mContext.unbindService(mServiceConnection);
            }
        } catch (Throwable e) {
            Log.w(TAG, "", e);
        } finally {
            // Both fields are cleared even if unbinding throws, so the next register binds afresh.
            mServiceConnection = null;
            mScanToPayService = null;
        }
    }

    private void doRegister(Map<String, Object> extInfo, ScanCallback scanCallback) throws RemoteException {
        Log.i(TAG, "doRegister() begin");
        // A missing service is reported as an event, not thrown, so register's catch is not
        // reached.
        if (null == mScanToPayService) {
            Log.w(TAG, new IllegalStateException("null == mScanToPayService"));
            handleException(ZCodeConstants.SMILE_SERVICE_ERROR, scanCallback);
            return;
        } else {
            long start = System.currentTimeMillis();
            mScanToPayService.regisiterScanPay(extInfo, mIScanToCallback);
            // Events that arrive during the remote call still go to the previous callback.
            this.mScanCallback = scanCallback;
            StringHelper.logCost(start, StringHelper.build("doRegister() end, cost "), " ms.", TAG);
        }
    }

    /**
     * A null map keeps the last contents: register({a=1}) then register(null) sends a=1 plus both
     * flags again.
     */
    private void setExtInfo(Map<String, Object> extInfo) {
        String info = (null == extInfo ? "null" : TextUtils.join(",", extInfo.entrySet()));
        String current = (null == this.mExtInfo ? "null" : TextUtils.join(",", this.mExtInfo.entrySet()));
        Log.d(TAG, "setExtInfo() info=[" + info + "], mExtInfo=[" + current + "]");
        if (null != extInfo) {
            this.mExtInfo.clear();
            this.mExtInfo.putAll(extInfo);
        }

        // Put last, so these two keys always override the caller's values.
        this.mExtInfo.put("scanErrorCallbackV2", true);
        this.mExtInfo.put("scanResultCallbackV2", true);
    }

    private void doReconnect() {
        Log.i(TAG, StringHelper.build("doReconnect()...mScanToPayService:").append(mScanToPayService).toString());
        // Skips binding if a register already reconnected during the delay. The callback of the
        // last register is registered again with the new service.
        if (null == mScanToPayService) {
            try {
                bindService();
                if (null != mScanCallback) {
                    doRegister(mExtInfo, mScanCallback);
                }
            } catch (Throwable e) {
                Log.w(TAG, e);
                handleException(ZCodeConstants.SMILE_APP_ERROR, mScanCallback);
            }
        }
    }

    private void initCallback() {
        // Each method forwards only if a callback is set; the first-generation methods pass "" as
        // the message or null as extInfo.
        this.mIScanToCallback = new IScan2PayCallback.Stub() {

            @Override
            public void onError(String errorCode) {
                Log.d(TAG, "onError()...error:" + errorCode);
                if (null != mScanCallback) {
                    mScanCallback.onEvent(errorCode, "");
                }
            }

            @Override
            public void onResult(String qrCodeResult) {
                Log.d(TAG, "onResult()...");
                if (null != mScanCallback) {
                    mScanCallback.onResult(qrCodeResult, null);
                }
            }

            @Override
            public boolean onSyncResult(String qrCodeData) {
                Log.d(TAG, "onSyncResult()...");
                if (null != mScanCallback) {
                    mScanCallback.onResult(qrCodeData, null);
                    return true;
                }

                return false;
            }

            @Override
            public void onErrorV2(String zcode, String msg) {
                Log.d(TAG, "onErrorV2()...zcode:" + zcode);
                if (null != mScanCallback) {
                    mScanCallback.onEvent(zcode, msg);
                }
            }

            @Override
            public void onResultV2(String qrCodeResult, String extInfo) {
                Log.d(TAG, "onResultV2()...");
                if (null != mScanCallback) {
                    mScanCallback.onResult(qrCodeResult, extInfo);
                }
            }

            @Override
            public boolean onSyncResultV2(String qrCodeData, String extInfo) {
                Log.d(TAG, "onSyncResultV2()...");
                if (null != mScanCallback) {
                    mScanCallback.onResult(qrCodeData, extInfo);
                    return true;
                }

                return false;
            }
        };
    }

    private void handleReconnect() {
        Log.i(TAG, "handleReconnect()");
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doReconnect();
            }
        }, DELAYED_CONNNECT_TIME);
    }

    /**
     * At the first bind mScanCallback is still null, so "0" reaches only a callback kept from an
     * earlier register, as after a reconnect.
     */
    private void handleConnected(ScanCallback scanCallback) {
        Log.i(TAG, "handleConnected()");
        if (null != scanCallback) {
            scanCallback.onEvent("0", "");
        }
    }

    private void handleException(String subCode, ScanCallback scanCallback) {
        Log.i(TAG, "handleException() subCode:" + subCode);
        String msg = ZCodeConstants.getMessage(subCode);
        if (null != scanCallback) {
            scanCallback.onEvent(subCode, msg);
        }
    }

    public class ScanServiceConnection implements ServiceConnection {

        /**
         * Each connection gets its own latch; it is released on connect and on disconnect, so a
         * waiting bindService wakes in either case.
         */
        public CountDownLatch countDownLatch = new CountDownLatch(1);

        private ScanServiceConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, ScanServiceConnection.class.getSimpleName() + ".onServiceConnected() : name=" + name + ", service=" + service);
            mScanToPayService = IScan2PayService.Stub.asInterface(service);
            handleConnected(mScanCallback);
            Log.d(TAG, "countDownLatch.countDown()");
            countDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, ScanServiceConnection.class.getSimpleName() + ".onServiceDisconnected() : name=" + name);
            // Clearing mScanToPayService first makes the delayed doReconnect bind again.
            unbindService();
            countDownLatch.countDown();
            handleException(ZCodeConstants.DISCONNECT_ERROR, mScanCallback);
            handleReconnect();
        }

    }

}
