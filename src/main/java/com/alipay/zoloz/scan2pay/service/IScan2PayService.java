/*
 * Carries two calls across a Binder boundary: registering a callback together with a map of extra
 * info, and unregistering a callback. Stub.asInterface hands callers the local object when the
 * binder lives in this process, and otherwise a Proxy. The Proxy writes the interface token and
 * the arguments into a Parcel under a transaction code and blocks until the reply comes back.
 * Stub.onTransact reads the arguments back in the same order, calls the implementation, and
 * replies with only an exception status.
 */
package com.alipay.zoloz.scan2pay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Map;

public interface IScan2PayService extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IScan2PayService {
        /**
         * Interface token that each proxy call writes first and that the stub checks with
         * enforceInterface; a peer that sends another string has the call rejected with a
         * SecurityException.
         */
        public static final String DESCRIPTOR = "com.alipay.zoloz.scan2pay.service.IScan2PayService";

        /**
         * Codes are IBinder.FIRST_CALL_TRANSACTION (1) plus an offset, so registering is 1 and
         * unregistering is 2; both sides must agree on these values.
         */
        public static final int TRANSACTION_regisiterScanPay = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_unregisterScanPay = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on its own
            // binder returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IScan2PayService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder belongs to this process, so calls skip
            // marshalling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IScan2PayService))) {
                return ((IScan2PayService) iin);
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
                case TRANSACTION_regisiterScanPay: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order mirrors the proxy's write order: token, map, then callback
                    // binder.
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    IScan2PayCallback _arg1 = IScan2PayCallback.Stub.asInterface(data.readStrongBinder());
                    this.regisiterScanPay(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterScanPay: {
                    data.enforceInterface(DESCRIPTOR);
                    IScan2PayCallback _arg0 = IScan2PayCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterScanPay(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IScan2PayService {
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
            public void regisiterScanPay(Map extInfo, IScan2PayCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(extInfo);
                    // A null callback is sent as a null binder rather than being rejected here.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // Flags 0 make the call two-way, so this thread blocks until the service
                    // replies.
                    mRemote.transact(Stub.TRANSACTION_regisiterScanPay, _data, _reply, 0);
                    // Rethrows here any exception that the service recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterScanPay(IScan2PayCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterScanPay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void regisiterScanPay(Map extInfo, IScan2PayCallback callback) throws RemoteException;

    void unregisterScanPay(IScan2PayCallback callback) throws RemoteException;
}
