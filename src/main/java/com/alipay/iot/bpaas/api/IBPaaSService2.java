/*
 * Forwards calls to a service in another process: setup through init and initV2, component and
 * service calls through invoke, startService and stopBPaaSService, and a synchronous Bundle
 * exchange through call. Stub.asInterface turns the bound IBinder into a Proxy. The Proxy writes
 * the token, the strings, a presence marker before each optional Parcelable and a callback binder,
 * then blocks until the service's onTransact has read them back in the same order and replied.
 * Only call returns data in the reply; the other five return void and finish once the service's
 * method returns.
 */
package com.alipay.iot.bpaas.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.service.IInitCallback;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

/**
 * The BPaaS service app's interface (action com.alipay.iot.bpaas.api.BPaaSService2). Answers come back through the
 * callbacks; call() carries the connect, subscribe and other typed requests as Bundles.
 */
public interface IBPaaSService2 extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IBPaaSService2 {
        /**
         * Token written first in every request and enforced on arrival; both processes must use
         * the same string.
         */
        public static final String DESCRIPTOR = "com.alipay.iot.bpaas.api.IBPaaSService2";

        /**
         * The six codes follow method order from FIRST_CALL_TRANSACTION. A peer with a different
         * method list or order would dispatch to the wrong method.
         */
        public static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_initV2 = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_invoke = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_startService = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_stopBPaaSService = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a local binder gives the service object itself, and a remote one gets a
         * new Proxy.
         */
        public static IBPaaSService2 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBPaaSService2))) {
                return ((IBPaaSService2) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // Optional Bundle: a marker of 1 is followed by the Bundle, and 0 means null.
                    // The Proxy writes the same marker.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // call is the only method here whose result goes back in the reply. A null
                    // result is sent as marker 0 with nothing after it.
                    Bundle _result = this.call(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // init takes an IInitCallback, while the other callback methods take an
                    // IServiceCallback. A null binder yields a null callback.
                    IInitCallback _arg1 = IInitCallback.Stub.asInterface(data.readStrongBinder());
                    this.init(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initV2: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IServiceCallback _arg1 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.initV2(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads appId, componentId, the AppInfo marker and body, the Bundle marker and
                    // body, then the callback binder. Parcel fields carry no names, so this order
                    // must match the Proxy's invoke exactly.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    AppInfo _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = AppInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    Bundle _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    IServiceCallback _arg4 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.invoke(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startService: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as invoke, with a service code where invoke has the component
                    // id.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    AppInfo _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = AppInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    Bundle _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    IServiceCallback _arg4 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.startService(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopBPaaSService: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Unlike startService, the third argument is a Bundle rather than an AppInfo,
                    // followed by a second Bundle.
                    Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    Bundle _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    IServiceCallback _arg4 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.stopBPaaSService(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unlisted codes fall back to Binder's default handling, which returns false for codes
            // it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IBPaaSService2 {
            /**
             * Binder of the remote service; asBinder returns it.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle call(Bundle args) throws RemoteException {
                // Pooled Parcels, returned in finally even when the transaction or readException
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence marker that onTransact checks before unparceling. A null
                    // args Bundle costs only the 0.
                    if ((args != null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the service's call returns its Bundle or throws.
                    mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();
                    // A nonzero marker means a Bundle follows; zero gives null, so callers must
                    // check the result.
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void init(Bundle params, IInitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder and reaches the service as null.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    // Rethrows any exception the service wrote; init has no result to read after
                    // it.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void initV2(Bundle params, IServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_initV2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void invoke(String appId, String componentId, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(componentId);
                    // AppInfo and params each carry their own marker, so either one can be null on
                    // its own.
                    if ((appInfo != null)) {
                        _data.writeInt(1);
                        appInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback binder is written last, after both optional Parcelables, as
                    // onTransact expects.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startService(String appId, String serviceCode, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(serviceCode);
                    if ((appInfo != null)) {
                        _data.writeInt(1);
                        appInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // Blocks until the service's startService returns, even though no value comes
                    // back.
                    mRemote.transact(Stub.TRANSACTION_startService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopBPaaSService(String appId, String serviceCode, Bundle params, Bundle extInfo, IServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(serviceCode);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // extInfo gets its own marker after params, matching the two separate reads in
                    // onTransact.
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_stopBPaaSService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Returns null when the service returns null; the reply's 0 marker carries that case across.
     */
    Bundle call(Bundle args) throws RemoteException;

    void init(Bundle params, IInitCallback callback) throws RemoteException;

    void initV2(Bundle params, IServiceCallback callback) throws RemoteException;

    void invoke(String appId, String componentId, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException;

    void startService(String appId, String serviceCode, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException;

    /**
     * Takes two Bundles and no AppInfo, unlike invoke and startService, so its wire layout differs
     * from theirs.
     */
    void stopBPaaSService(String appId, String serviceCode, Bundle params, Bundle extInfo, IServiceCallback callback) throws RemoteException;
}
