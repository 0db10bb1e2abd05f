/*
 * Defines a binder contract for booth callbacks between processes: onError carries a code, a
 * message and an optional Bundle, and onEvent carries a code and an optional Bundle. Stub is the
 * receiving side: it unpacks each transaction and calls the subclass's method. Proxy is the
 * sending side: it writes the arguments into a Parcel, waits on transact and rethrows any
 * exception written into the reply. A null Bundle travels as a 0 flag, and a present one as a 1
 * flag followed by its contents.
 */
package com.alipay.zoloz.smile2pay.booth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBoothCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IBoothCallback {
        public static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.booth.IBoothCallback";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order, so reordering them breaks
         * any peer that uses the other numbering.
         */
        public static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBoothCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Within the same process the stub itself is returned and calls go straight to it;
            // otherwise a Proxy wraps the remote binder.
            if (((iin != null) && (iin instanceof IBoothCallback))) {
                return ((IBoothCallback) iin);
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
                // Answers a descriptor query from the binder framework without checking an
                // interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError: {
                    // enforceInterface throws SecurityException when the token the proxy wrote
                    // does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    Bundle _arg2;
                    // The int flag written by the proxy says whether a Bundle follows; 0 means
                    // null.
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onError(_arg0, _arg1, _arg2);
                    // Writes the no-exception header that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onEvent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes with no case are passed to Binder, which handles the system codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IBoothCallback {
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
            public void onError(int code, String msg, Bundle extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first, then the arguments in the order the stub reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so this waits until the other side's
                    // onError returns.
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(int code, Bundle extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    // A failure in the remote onEvent comes back here as a thrown exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onError(int code, String msg, Bundle extInfo) throws RemoteException;

    void onEvent(int code, Bundle extInfo) throws RemoteException;
}
