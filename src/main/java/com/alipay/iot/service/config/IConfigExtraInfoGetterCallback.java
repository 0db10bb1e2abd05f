/*
 * Defines a Binder callback with one argument-less call, onExtraInfoGet, that asks the
 * implementing side for a map of extra information and carries it back in the reply. The
 * implementer extends Stub, and onTransact calls onExtraInfoGet and writes the map with writeMap.
 * A caller holding a Proxy reads it with readHashMap after checking the reply for a remote
 * exception. asInterface hands back the local object directly when the binder lives in the same
 * process.
 */
package com.alipay.iot.service.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Map;

public interface IConfigExtraInfoGetterCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IConfigExtraInfoGetterCallback {
        public static final String DESCRIPTOR = "com.alipay.iot.service.config.IConfigExtraInfoGetterCallback";

        public static final int TRANSACTION_onExtraInfoGet = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConfigExtraInfoGetterCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConfigExtraInfoGetterCallback))) {
                return ((IConfigExtraInfoGetterCallback) iin);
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
                case TRANSACTION_onExtraInfoGet: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _result = this.onExtraInfoGet();
                    reply.writeNoException();
                    // writeMap writes the size and each key and value as typed values, so every
                    // entry must be a type Parcel can write; a null map is written as null.
                    reply.writeMap(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IConfigExtraInfoGetterCallback {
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
            public Map onExtraInfoGet() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the remote side has built and written the map.
                    mRemote.transact(Stub.TRANSACTION_onExtraInfoGet, _data, _reply, 0);
                    _reply.readException();
                    // readHashMap builds a new HashMap and uses this class's loader for any
                    // Parcelable or Serializable values, so their classes must be visible to that
                    // loader; a null map comes back as null.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    Map onExtraInfoGet() throws RemoteException;
}
