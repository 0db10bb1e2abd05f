/*
 * Binder interface for reporting the result of an initialization: onSuccess, or onFail with an
 * error code and message. Stub is the receiving side, unpacking incoming transactions and calling
 * the implementer's methods, while IInitCallbackProxy is the sending side that packs the arguments
 * and transacts one-way. Both sides must agree on DESCRIPTOR, the transaction codes and the
 * argument order.
 */
package com.alipay.iot.bpaas.api.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInitCallback extends IInterface {
    public void onSuccess() throws RemoteException;

    public void onFail(String errCode, String errorMessage) throws RemoteException;


    public static abstract class Stub extends Binder implements IInitCallback {

        public static final String DESCRIPTOR = "com.alipay.iot.bpaas.api.service.IInitCallback";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; renumbering one side alone would dispatch
         * calls to the wrong method.
         */
        public static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;

        public static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub itself when the binder lives in this
         * process, and otherwise a proxy that transacts across processes.
         */
        public static IInitCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IInitCallback) {
                return (IInitCallback) iin;
            }
            return new IInitCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the descriptor query that Binder uses to identify the interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // Throws SecurityException when the incoming token is not DESCRIPTOR, so a
                    // parcel built for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);
                    String errCode = data.readString();
                    String errorMessage = data.readString();
                    this.onFail(errCode, errorMessage);
                    return true;
                }
            }
            // Codes not handled above fall back to the Binder default.
            return super.onTransact(code, data, reply, flags);
        }

        public static class IInitCallbackProxy implements IInitCallback {

            public IBinder remote;

            public IInitCallbackProxy(IBinder remote) {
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
            public void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply: the call returns without waiting for the
                    // receiver, and exceptions thrown by the receiver's method do not come back
                    // here.
                    this.remote.transact(TRANSACTION_onSuccess, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFail(String errCode, String errorMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order errCode, errorMessage to match the two reads in
                    // onTransact.
                    _data.writeString(errCode);
                    _data.writeString(errorMessage);
                    this.remote.transact(TRANSACTION_onFail, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
