/*
 * Defines the Binder callback through which configuration results are delivered. onConfigCome
 * carries a success flag with one key and value, and onConfigComeMulti carries a success flag with
 * a list of ConfigRecord objects. The receiving side extends Stub and implements both; the sending
 * side calls through a Proxy that writes the flag as an int, followed by the payload. onTransact
 * reads the same fields in the same order and passes them to the implementation, and neither call
 * returns a value.
 */
package com.alipay.iot.service.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.alipay.iot.api.pojo.ConfigRecord;
import java.util.List;

public interface IGetConfigCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IGetConfigCallback {
        public static final String DESCRIPTOR = "com.alipay.iot.service.config.IGetConfigCallback";

        /**
         * Codes 0 and 1 separate the single-value and multi-value deliveries and must keep these
         * offsets on both ends.
         */
        public static final int TRANSACTION_onConfigCome = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onConfigComeMulti = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGetConfigCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGetConfigCallback))) {
                return ((IGetConfigCallback) iin);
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
                case TRANSACTION_onConfigCome: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag crosses as an int, and any non-zero value counts as success.
                    boolean _arg0 = (0 != data.readInt());
                    String _arg1 = data.readString();
                    // Read after the key, matching the proxy's write order; either string may
                    // arrive as null.
                    String _arg2 = data.readString();
                    this.onConfigCome(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConfigComeMulti: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    // Rebuilds each element with ConfigRecord.CREATOR, matching writeTypedList on
                    // the proxy; a null list arrives as null, and so does a null element.
                    List<ConfigRecord> _arg1 = data.createTypedArrayList(ConfigRecord.CREATOR);
                    this.onConfigComeMulti(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IGetConfigCallback {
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
            public void onConfigCome(boolean success, String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // success is written before key and value to match the stub's read order.
                    _data.writeInt(success ? 1 : 0);
                    _data.writeString(key);
                    _data.writeString(value);
                    // Blocks until the receiver's onConfigCome returns.
                    mRemote.transact(Stub.TRANSACTION_onConfigCome, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConfigComeMulti(boolean success, List<ConfigRecord> configs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(success ? 1 : 0);
                    // Writes the size and then each record with a presence marker and its own
                    // writeToParcel.
                    _data.writeTypedList(configs);
                    mRemote.transact(Stub.TRANSACTION_onConfigComeMulti, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onConfigCome(boolean success, String key, String value) throws RemoteException;

    void onConfigComeMulti(boolean success, List<ConfigRecord> configs) throws RemoteException;
}
