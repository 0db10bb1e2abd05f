/*
 * Defines a Binder interface through which a client asks a remote service whether it finished
 * initialising and fetches further binders, either by a string name or by an integer code. A
 * caller turns a raw IBinder into this interface with Stub.asInterface. In another process that
 * yields a Proxy, which packs each call into a Parcel, sends it with transact and unpacks the
 * reply. The serving side extends Stub and implements the three abstract methods, which onTransact
 * reaches by transaction code, so both ends must agree on the descriptor, the codes and the write
 * order.
 */
package com.alipay.iot.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWorker2ServiceInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IWorker2ServiceInterface {
        /**
         * Written as the interface token at the head of every call and checked by
         * enforceInterface, so a parcel meant for another interface is refused before any argument
         * is read.
         */
        public static final String DESCRIPTOR = "com.alipay.iot.service.IWorker2ServiceInterface";

        /**
         * Codes are offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION; changing an offset breaks
         * calls from a peer that still uses the old numbers.
         */
        public static final int TRANSACTION_isServiceInitSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_queryBinderByName = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_queryBinder = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns the
            // object itself, letting asInterface skip the Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWorker2ServiceInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so it is returned
            // directly and calls skip parceling; otherwise a Proxy forwards them with transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWorker2ServiceInterface))) {
                return ((IWorker2ServiceInterface) iin);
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
                case TRANSACTION_isServiceInitSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isServiceInitSuccess();
                    reply.writeNoException();
                    // The boolean crosses as an int, 1 or 0, and the proxy reads any non-zero
                    // value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryBinderByName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    IBinder _result = this.queryBinderByName(_arg0);
                    reply.writeNoException();
                    // A null result is written as a null binder and read back as null by the
                    // proxy.
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_queryBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IBinder _result = this.queryBinder(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            // Codes not matched above, including unknown ones, are left to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IWorker2ServiceInterface {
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
            public boolean isServiceInitSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so the thread blocks until the service
                    // writes its reply.
                    mRemote.transact(Stub.TRANSACTION_isServiceInitSuccess, _data, _reply, 0);
                    // Must come before readInt because the stub writes the no-exception header
                    // first; it rethrows an exception the remote side recorded in the reply.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder queryBinderByName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_queryBinderByName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder queryBinder(int binderCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(binderCode);
                    mRemote.transact(Stub.TRANSACTION_queryBinder, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    boolean isServiceInitSuccess() throws RemoteException;

    IBinder queryBinderByName(String name) throws RemoteException;

    IBinder queryBinder(int binderCode) throws RemoteException;
}
