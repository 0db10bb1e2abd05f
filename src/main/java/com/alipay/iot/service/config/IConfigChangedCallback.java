/*
 * Defines a one-method Binder callback that delivers a configuration key and its new value from
 * one process to another. The side that wants the notice extends Stub and implements
 * onConfigChanged. The other side wraps the received binder with asInterface and calls it, and the
 * Proxy writes the key, then the value, into a Parcel and waits for the reply. onTransact reads
 * the two strings back in the same order before calling the implementation.
 */
package com.alipay.iot.service.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConfigChangedCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IConfigChangedCallback {
        public static final String DESCRIPTOR = "com.alipay.iot.service.config.IConfigChangedCallback";

        /**
         * The only call code; it must equal the code the other process uses for onConfigChanged.
         */
        public static final int TRANSACTION_onConfigChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConfigChangedCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConfigChangedCallback))) {
                return ((IConfigChangedCallback) iin);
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
                case TRANSACTION_onConfigChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // key is read before value because the proxy writes them in that order;
                    // swapping either side silently swaps the meaning of the two strings.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onConfigChanged(_arg0, _arg1);
                    // Nothing follows the header, since onConfigChanged returns no value.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IConfigChangedCallback {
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
            public void onConfigChanged(String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    // Flag 0 means the caller waits until onConfigChanged returns in the receiving
                    // process, even though no result is sent back.
                    mRemote.transact(Stub.TRANSACTION_onConfigChanged, _data, _reply, 0);
                    // Rethrows an exception recorded by the receiving side; it is the only thing
                    // read from the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onConfigChanged(String key, String value) throws RemoteException;
}
