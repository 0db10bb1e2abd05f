/*
 * Wraps a binder interface to the security level service. reconnect asks a worker service for
 * binder 1030, retrying up to ten times, and stores the result; until that succeeds every status
 * query returns STATUS_UNKNOWN, getCurrentTSInfo returns null and notify registration is skipped.
 * Status queries turn the integer from the service into a SECURITY_STATUS by ordinal, and
 * initialize only reports success.
 */
package com.alipay.iot.sdk.security;

import android.content.Context;
import android.util.Log;

import com.alipay.iot.api.pojo.TSInfo;
import com.alipay.iot.api.securitylevel.ISecurityCallback;
import com.alipay.iot.api.securitylevel.SecurityAPIInterface;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;
import com.alipay.iot.service.IWorker2ServiceInterface;

public class SecurityLevelAPIImpl implements SecurityLevelAPI {
    private static final String TAG = "SecurityLevelAPIImpl";
    /**
     * Each failed attempt sleeps 500 ms, so reconnect waits at most about 5 s (10 × 500 ms) before
     * giving up.
     */
    private static final int MAX_RECONNECT_COUNT = 10;
    /**
     * Null until connectSecurityManager gets a binder; every public method checks it first and
     * each connect attempt overwrites it.
     */
    private SecurityAPIInterface mSecurityAPIInterface = null;

    @Override
    public void initialize(Context context, String key, InitFinishCallback callback) {

        initialize(context, key);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    @Override
    public void initialize(Context context, String key) {

    }

    @Override
    public void finallize() {

    }

    @Override
    public SECURITY_STATUS isPhysicalSecurity() {
        if (null == mSecurityAPIInterface) {
            Log.e(TAG, "Service not connected");
            return SECURITY_STATUS.STATUS_UNKNOWN;
        }

        try {
            // The service integer is used as an index into values(): 0 maps to the first constant,
            // while a negative value or one at least the number of constants throws
            // ArrayIndexOutOfBoundsException, caught below as STATUS_UNKNOWN.
            return SecurityLevelAPI.SECURITY_STATUS.values()[mSecurityAPIInterface.isPhysicalSecurity()];
        } catch (Exception e) {
            e.printStackTrace();
            return SecurityLevelAPI.SECURITY_STATUS.STATUS_UNKNOWN;
        }
    }

    @Override
    public SECURITY_STATUS isSoftwareSecurity() {
        if (null == mSecurityAPIInterface) {
            Log.e(TAG, "Service not connected");
            return SECURITY_STATUS.STATUS_UNKNOWN;
        }
        try {
            // As in isPhysicalSecurity, a failure or an out-of-range value maps to STATUS_UNKNOWN.
            return SecurityLevelAPI.SECURITY_STATUS.values()[mSecurityAPIInterface.isSoftwareSecurity()];
        } catch (Exception e) {
            e.printStackTrace();
            return SecurityLevelAPI.SECURITY_STATUS.STATUS_UNKNOWN;
        }
    }

    @Override
    public SECURITY_STATUS isRuntimeSecurity() {
        if (null == mSecurityAPIInterface) {
            Log.e(TAG, "Service not connected");
            return SECURITY_STATUS.STATUS_UNKNOWN;
        }

        try {
            // As in isPhysicalSecurity, a failure or an out-of-range value maps to STATUS_UNKNOWN.
            return SecurityLevelAPI.SECURITY_STATUS.values()[mSecurityAPIInterface.isRuntimeSecurity()];
        } catch (Exception e) {
            e.printStackTrace();
            return SecurityLevelAPI.SECURITY_STATUS.STATUS_UNKNOWN;
        }
    }

    @Override
    public TSInfo getCurrentTSInfo() {
        if (null == mSecurityAPIInterface) {
            Log.e(TAG, "Service not connected");
            return null;
        }

        try {
            // Returned as delivered by the service; a remote failure gives null, the same as being
            // unconnected.
            return mSecurityAPIInterface.getCurrentTSInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void registerSecurityLevelChangedNotify(final SecurityLevelChangedNotify callback) {
        if (null == mSecurityAPIInterface) {
            Log.e(TAG, "Service not connected");
            return;
        }
        // The stub forwards each onEnvChange from the service to the caller's onChange; as nothing
        // is kept for later, register only after reconnect has succeeded.
        ISecurityCallback.Stub securityLevelChangedListener = new ISecurityCallback.Stub() {
            @Override
            public void onEnvChange() {
                callback.onChange();
            }
        };
        try {
            mSecurityAPIInterface.registerSecurityChangedNotify(securityLevelChangedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean connectSecurityManager(IWorker2ServiceInterface service) {
        try {

            AlipayIoTLogger.i(TAG, "connectSecurityManager");
            // asInterface wraps the binder for calls; the connection counts only when the result
            // is non-null.
            mSecurityAPIInterface = SecurityAPIInterface.Stub.asInterface(service.queryBinder(1030));
            AlipayIoTLogger.i(TAG, "mSecurityAPIInterface is " + mSecurityAPIInterface);
            return mSecurityAPIInterface != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void reconnect(IWorker2ServiceInterface service) {
        for (int iTryCount = 0; iTryCount < MAX_RECONNECT_COUNT; ++iTryCount) {
            try {
                // connectSecurityManager catches its own errors, so a failed attempt just sleeps;
                // the catch below mostly sees an interrupted sleep and stops retrying at once.
                if (connectSecurityManager(service)) {
                    AlipayIoTLogger.i(TAG, "reconnect success. SecurityAPIInterface");
                    break;
                } else {
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
