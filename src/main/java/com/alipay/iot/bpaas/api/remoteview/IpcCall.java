/*
 * Wraps a request Bundle that is sent through IBPaaSService2.call. The Builder collects the type,
 * method, app id, extra bundle and binder or string entries. build writes them under the
 * ServiceConstants keys, adds a start timestamp and returns the IpcCall. call lets a
 * RemoteException propagate, while callQuietly logs it and returns null.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.IBPaaSService2;

/**
 * ipc 调用请求包装并提供调用方法
 *
 */
public final class IpcCall {
    public final static String TAG = "IpcCaller";

    public final Bundle args;

    public IpcCall(Bundle args) {
        this.args = args;
    }

    /**
     * 发起ipc调用
     */
    public Bundle call(IBPaaSService2 service) throws RemoteException {
        return service.call(args);
    }

    /**
     * 无异常调用
     */
    public Bundle callQuietly(IBPaaSService2 service) {
        try {
            return service.call(args);
        } catch (RemoteException e) {
            BpasLog.debug(TAG, e);
        }
        return null;
    }

    /**
     * builder 用于包装{@link IpcCall}
     */
    public static final class Builder {
        /**
         * Each Builder has one bundle, and every build writes into this same instance, so two
         * builds return IpcCalls backed by one Bundle.
         */
        public final Bundle bundle = new Bundle();
        public MessageType type;
        public String method;
        public String appId;
        public Bundle extra;

        public static Builder of(MessageType type, String method) {
            return new Builder().setType(type).setMethod(method);
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setExtra(Bundle extra) {
            this.extra = extra;
            return this;
        }

        public Builder setType(MessageType type) {
            this.type = type;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * A null key is skipped without any error, and nothing is stored.
         */
        public Builder putBinder(String key, IBinder value) {
            if (key != null) {
                bundle.putBinder(key, value);
            }
            return this;
        }

        public Builder putString(String key, String value) {
            if (key != null) {
                bundle.putString(key, value);
            }
            return this;
        }

        public IpcCall build() {
            // A missing type is sent as the value of TYPE_UNKNOWN, so the bundle always carries a
            // type entry.
            bundle.putInt(ServiceConstants.KEY_TYPE, (type == null ? MessageType.TYPE_UNKNOWN : type).getValue());
            // The method, app id and extra are written only when set, so an unset field leaves no
            // key behind.
            if (method != null) {
                bundle.putString(ServiceConstants.KEY_METHOD, method);
            }
            if (appId != null) {
                bundle.putString(ServiceConstants.KEY_APP_ID, appId);
            }
            if (extra != null) {
                bundle.putBundle(ServiceConstants.KEY_EXTRA, extra);
            }
            // The timestamp is wall-clock milliseconds taken at build time, not at call time.
            bundle.putLong(BPaaSApi.KEY_START_TIMESTAMP, System.currentTimeMillis());
            return new IpcCall(bundle);
        }
    }
}
