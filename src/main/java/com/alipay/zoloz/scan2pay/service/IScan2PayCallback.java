/*
 * Reports the outcome of a scan back across processes over Binder through six calls. onError and
 * onErrorV2 carry an error code, the V2 form adding a message. onResult and onResultV2 carry a
 * scanned code, the V2 form adding extInfo. onSyncResult and onSyncResultV2 do the same but return
 * a boolean answer to the sender. A sender uses the Proxy from Stub.asInterface, which writes the
 * token and strings, waits on transact, then reads any exception and the boolean. The receiving
 * Stub.onTransact checks the token, reads the strings in order and calls the abstract method.
 */
package com.alipay.zoloz.scan2pay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScan2PayCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IScan2PayCallback {
        public static final String DESCRIPTOR = "com.alipay.zoloz.scan2pay.service.IScan2PayCallback";

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 5 in declaration order; onErrorV2, for
         * example, is FIRST_CALL_TRANSACTION + 3 and is dispatched to its own case, separate from
         * onError.
         */
        public static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_onSyncResult = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_onErrorV2 = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_onResultV2 = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_onSyncResultV2 = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub itself within its own process, and
         * otherwise a new Proxy around obj.
         */
        public static IScan2PayCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IScan2PayCallback))) {
                return ((IScan2PayCallback) iin);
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
                // Answers a query for the interface name with DESCRIPTOR, without reading any
                // arguments.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSyncResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The receiver's boolean answer is sent back as 1 or 0, right after the
                    // no-exception header.
                    boolean _result = this.onSyncResult(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onErrorV2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Both V2 strings are read in the order the Proxy wrote them: code, then
                    // message.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onErrorV2(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResultV2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onResultV2(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSyncResultV2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Like onSyncResult, but with extInfo read as the second string before the
                    // call.
                    boolean _result = this.onSyncResultV2(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes outside this switch go to Binder, which handles the framework's own codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IScan2PayCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so handing this Proxy to another Binder call
                // passes on the same target.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(String errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorCode);
                    // Synchronous call: flags 0 make the sender wait until the receiver's onError
                    // has returned.
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    // Rethrows an exception the receiver reported, instead of returning normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onResult(String qrCodeResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(qrCodeResult);
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean onSyncResult(String qrCodeData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(qrCodeData);
                    mRemote.transact(Stub.TRANSACTION_onSyncResult, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeded; any non-zero int means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels go back to the pool in finally, also when transact throws
                    // RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onErrorV2(String zcode, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(zcode);
                    // The order, code then message, must match the Stub's two readString calls.
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onErrorV2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onResultV2(String qrCodeResult, String extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(qrCodeResult);
                    _data.writeString(extInfo);
                    mRemote.transact(Stub.TRANSACTION_onResultV2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean onSyncResultV2(String qrCodeData, String extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(qrCodeData);
                    // extInfo follows qrCodeData; either may be null, and readString returns it as
                    // null.
                    _data.writeString(extInfo);
                    mRemote.transact(Stub.TRANSACTION_onSyncResultV2, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    void onError(String errorCode) throws RemoteException;

    void onResult(String qrCodeResult) throws RemoteException;

    boolean onSyncResult(String qrCodeData) throws RemoteException;

    void onErrorV2(String zcode, String msg) throws RemoteException;

    void onResultV2(String qrCodeResult, String extInfo) throws RemoteException;

    boolean onSyncResultV2(String qrCodeData, String extInfo) throws RemoteException;
}
