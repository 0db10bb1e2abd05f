/*
 * Binder interface through which a call's BPaaSResponse is returned and events carrying an appId,
 * an event name and a Bundle are pushed. Stub unpacks transactions on the receiving side and calls
 * onResponse or onEvent; IServiceCallbackProxy packs the same arguments on the sending side and
 * transacts one-way. Nullable objects travel behind an int marker, 1 when the object follows and 0
 * when it is absent, and both sides rely on the same descriptor, codes and argument order.
 */
package com.alipay.iot.bpaas.api.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务回调通用接口
 */
public interface IServiceCallback extends IInterface {

    /**
     * 调用结果(返回值)
     *
     * @param response
     * @throws RemoteException
     */
    public void onResponse(BPaaSResponse response) throws RemoteException;

    /**
     * 事件回调
     *
     * @param appId
     * @param eventName
     * @param paramsJson
     * @throws RemoteException
     */
    public void onEvent(String appId, String eventName, Bundle paramsJson) throws RemoteException;


    public static abstract class Stub extends Binder implements IServiceCallback {

        public static final String DESCRIPTOR = "com.alipay.iot.bpaas.api.service.IServiceCallback";

        public static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION + 0;

        public static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process gives back the local Stub, so calls
         * skip parceling; any other binder is wrapped in a proxy.
         */
        public static IServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IServiceCallback) {
                return (IServiceCallback) iin;
            }
            return new IServiceCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    BPaaSResponse _arg0;
                    // The presence marker is read first: 0 delivers a null response to onResponse,
                    // and anything else rebuilds the response through BPaaSResponse.CREATOR, which
                    // reads its fields in the order writeToParcel wrote them.
                    if (0 != data.readInt()) {
                        _arg0 = BPaaSResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResponse(_arg0);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strings come first, then the marker and the Bundle, mirroring the
                    // proxy's write order; a 0 marker passes params as null.
                    String appId = data.readString();
                    String eventName = data.readString();
                    Bundle params = null;
                    if (0 != data.readInt()) {
                        params = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onEvent(appId, eventName, params);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class IServiceCallbackProxy implements IServiceCallback {

            public IBinder remote;

            public IServiceCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResponse(BPaaSResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a null response writes only the marker 0, which the receiver turns
                    // back into null; a non-null one writes 1 and then the response's own fields.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way with a null reply, so this returns without waiting and exceptions on
                    // the receiving side are not reported back.
                    this.remote.transact(TRANSACTION_onResponse, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(String appId, String eventName, Bundle params)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(eventName);
                    // Same marker scheme as onResponse; the Bundle is written directly with
                    // writeToParcel and read back through Bundle.CREATOR.
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onEvent, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
