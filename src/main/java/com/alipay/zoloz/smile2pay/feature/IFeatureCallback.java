/*
 * Carries the two feature-store callbacks between processes: onResponse with a result map, and
 * onEvent with an int and a message. The Proxy writes the token and the arguments and makes a
 * blocking transact. The Stub checks the token, reads the arguments back in the same order and
 * calls the matching method. Maps go through Parcel.writeMap and readHashMap, so a null map
 * arrives as null and any other map arrives as a HashMap. asInterface returns the local stub in
 * the same process and a Proxy otherwise.
 */
package com.alipay.zoloz.smile2pay.feature;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Map;

public interface IFeatureCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IFeatureCallback {
        public static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.feature.IFeatureCallback";

        /**
         * onResponse is offset 0 and onEvent is offset 1; both sides must agree, or calls reach
         * the wrong method.
         */
        public static final int TRANSACTION_onResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IFeatureCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFeatureCallback))) {
                return ((IFeatureCallback) iin);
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
                case TRANSACTION_onResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the class loader of the concrete Stub subclass, which has to see every
                    // Parcelable class stored in the map, such as FeatureResult; if it cannot see
                    // a class, the read fails.
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy.onEvent writes them: the int, then the string.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.onEvent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IFeatureCallback {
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
            public void onResponse(Map result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // There is no null marker here because writeMap itself records a null map as
                    // -1, which readHashMap returns as null.
                    _data.writeMap(result);
                    mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(int event, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(event);
                    _data.writeString(msg);
                    // Blocks until the receiver's onEvent returns; readException rethrows any
                    // exception the receiver reported, and both parcels are recycled in finally.
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onResponse(Map result) throws RemoteException;

    void onEvent(int event, String msg) throws RemoteException;
}
