/*
 * Defines the Binder interface of a configuration service: a client looks up one key or a list of
 * keys plus a map of other keys, registers for change notices on a key, and registers a provider
 * of extra information. getValue and getValuePrecisely write no result into the reply, so any
 * answer must reach the caller through the IGetConfigCallback binder passed in. The two register
 * calls return an int from the service. Callbacks cross as binders: the Proxy writes
 * callback.asBinder(), and onTransact turns it back with the callback type's own Stub.asInterface.
 */
package com.alipay.iot.service.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;
import java.util.Map;

public interface IConfigInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IConfigInterface {
        public static final String DESCRIPTOR = "com.alipay.iot.service.config.IConfigInterface";

        /**
         * Four codes at offsets 0 to 3; both processes must use the same mapping.
         */
        public static final int TRANSACTION_getValue = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_getValuePrecisely = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_registerValueChangedNotification = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_registerExtraInfoGetter = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConfigInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConfigInterface))) {
                return ((IConfigInterface) iin);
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
                case TRANSACTION_getValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // A null binder yields a null callback here, because asInterface returns null
                    // for null.
                    IGetConfigCallback _arg1 = IGetConfigCallback.Stub.asInterface(data.readStrongBinder());
                    this.getValue(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getValuePrecisely: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy writes them: the string list, then
                    // the map, then the callback binder.
                    List<String> _arg0 = data.createStringArrayList();
                    // Uses this class's loader to resolve values in otherKeys, so their classes
                    // must be visible to it.
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    IGetConfigCallback _arg2 = IGetConfigCallback.Stub.asInterface(data.readStrongBinder());
                    this.getValuePrecisely(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerValueChangedNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // In another process this gives the service a Proxy through which it can call
                    // the caller's IConfigChangedCallback.
                    IConfigChangedCallback _arg1 = IConfigChangedCallback.Stub.asInterface(data.readStrongBinder());
                    // The int is written after the no-exception header and read back by the proxy
                    // as the call's return value.
                    int _result = this.registerValueChangedNotification(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerExtraInfoGetter: {
                    data.enforceInterface(DESCRIPTOR);
                    IConfigExtraInfoGetterCallback _arg0 = IConfigExtraInfoGetterCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.registerExtraInfoGetter(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IConfigInterface {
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
            public void getValue(String key, IGetConfigCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    // A null callback is sent as a null binder instead of calling asBinder on
                    // null.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // Synchronous call; the reply holds only the exception header, so the
                    // looked-up value can come back only through the callback.
                    mRemote.transact(Stub.TRANSACTION_getValue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getValuePrecisely(List<String> keys, Map otherKeys, IGetConfigCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes the count and then each string, matching
                    // createStringArrayList on the stub; a null list arrives as null.
                    _data.writeStringList(keys);
                    // writeMap requires every key and value in otherKeys to be a type Parcel can
                    // write.
                    _data.writeMap(otherKeys);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_getValuePrecisely, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int registerValueChangedNotification(String key, IConfigChangedCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerValueChangedNotification, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has confirmed that the service recorded no
                    // exception.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registerExtraInfoGetter(IConfigExtraInfoGetterCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The getter crosses as a binder, so the service can invoke onExtraInfoGet on
                    // it across processes.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerExtraInfoGetter, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    void getValue(String key, IGetConfigCallback callback) throws RemoteException;

    void getValuePrecisely(List<String> keys, Map otherKeys, IGetConfigCallback callback) throws RemoteException;

    int registerValueChangedNotification(String key, IConfigChangedCallback callback) throws RemoteException;

    int registerExtraInfoGetter(IConfigExtraInfoGetterCallback callback) throws RemoteException;
}
