/*
 * A binder interface through which a client hands the service a callback to bind an XP connection
 * and later asks it to unbind. Stub runs in the serving process: it decodes each incoming
 * transaction and calls the matching abstract method that the implementation supplies. Proxy runs
 * in the calling process: it writes each call into a parcel and sends it with the same transaction
 * code. asInterface decides which one a caller gets. It returns the Stub object directly when the
 * binder lives in the same process, and wraps the binder in a Proxy otherwise.
 */
package com.alipay.iot.iotkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIoTKitInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IIoTKitInterface {
        public static final String DESCRIPTOR = "com.alipay.iot.iotkit.IIoTKitInterface";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so bind is FIRST_CALL_TRANSACTION+0 and
         * unbind +1. Renumbering them on one side only sends calls to the wrong method.
         */
        public static final int TRANSACTION_bindXPConnection = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_unbindXPConnection = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface find
            // it from the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIoTKitInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Gives a non-null result only when the binder belongs to this process, so local
            // callers skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIoTKitInterface))) {
                return ((IIoTKitInterface) iin);
            }
            // Remote binder: every call from here on is marshalled by Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered without enforceInterface, because the caller
                // sends no token for it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_bindXPConnection: {
                    // Checks the token written by writeInterfaceToken, rejecting a parcel meant
                    // for a different interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Turns the received binder back into a callback, as the local object or a
                    // proxy to the client.
                    IIoTKitCallback _arg0 = IIoTKitCallback.Stub.asInterface(data.readStrongBinder());
                    this.bindXPConnection(_arg0);
                    // Marks success in the reply, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unbindXPConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unbindXPConnection();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IIoTKitInterface {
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
            public void bindXPConnection(IIoTKitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // Flags 0 make this a blocking two-way call that waits for the stub's reply.
                    mRemote.transact(Stub.TRANSACTION_bindXPConnection, _data, _reply, 0);
                    // Rethrows in this process any exception the stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally, even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unbindXPConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unbindXPConnection, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void bindXPConnection(IIoTKitCallback callback) throws RemoteException;

    void unbindXPConnection() throws RemoteException;
}
