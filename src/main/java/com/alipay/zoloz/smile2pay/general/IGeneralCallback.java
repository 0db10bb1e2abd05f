/*
 * Carries the generic call and cancel callbacks between processes: onResponse with a
 * GeneralResponse, and onEvent with a map. The Proxy side writes the token and the arguments and
 * makes a blocking transact. The Stub side checks the token, reads the arguments in the same order
 * and invokes the method on the receiving object. A null GeneralResponse travels as the int 0
 * alone and a null map as writeMap's -1, so both arrive as null. asInterface returns the local
 * stub in the same process and a Proxy otherwise.
 */
package com.alipay.zoloz.smile2pay.general;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.alipay.zoloz.smile2pay.general.GeneralResponse;
import java.util.Map;

public interface IGeneralCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IGeneralCallback {
        public static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.general.IGeneralCallback";

        /**
         * These are offsets 0 and 1 from FIRST_CALL_TRANSACTION; a peer that numbers them
         * differently would run the wrong callback.
         */
        public static final int TRANSACTION_onResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGeneralCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGeneralCallback))) {
                return ((IGeneralCallback) iin);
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
                    GeneralResponse _arg0;
                    // A value of 1 means GeneralResponse fields follow, and its CREATOR reads them
                    // in the order writeToParcel wrote them: the success int, code, msg, then the
                    // extInfo map.
                    if ((0 != data.readInt())) {
                        _arg0 = GeneralResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Loads any Parcelable values in the map with the class loader of the concrete
                    // Stub subclass.
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    this.onEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IGeneralCallback {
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
            public void onResponse(GeneralResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null response is sent as the marker 0 with no fields, and the Stub passes
                    // null to onResponse.
                    if ((response != null)) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the receiver has handled the call; readException rethrows any
                    // exception the receiver reported, and a dead peer shows up as a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(Map extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap records a null map as -1 and fails with a RuntimeException on any
                    // value type that Parcel cannot write.
                    _data.writeMap(extInfo);
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onResponse(GeneralResponse response) throws RemoteException;

    void onEvent(Map extInfo) throws RemoteException;
}
