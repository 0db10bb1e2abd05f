/*
 * Carries a single callback, onEvent with one SmileEvent, between processes. The Proxy writes the
 * interface token, a 1 or 0 marker and the event, then makes a blocking transact. The Stub checks
 * the token, rebuilds the event with SmileEvent.CREATOR and calls onEvent, and a null event
 * travels as the marker 0 alone and arrives as null. asInterface returns the local stub when the
 * binder is in this process and a Proxy otherwise.
 */
package com.alipay.zoloz.smile2pay.event;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmileEventCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements ISmileEventCallback {
        public static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.event.ISmileEventCallback";

        /**
         * This is the only call code; a peer using a different offset would reach super.onTransact
         * instead of onEvent.
         */
        public static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISmileEventCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmileEventCallback))) {
                return ((ISmileEventCallback) iin);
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
                case TRANSACTION_onEvent: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before it reads the
                    // event.
                    data.enforceInterface(DESCRIPTOR);
                    SmileEvent _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = SmileEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than onEvent and the interface query fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ISmileEventCallback {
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
            public void onEvent(SmileEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the receiver's onEvent returns; readException then rethrows
                    // anything the receiver reported, and the finally block returns both parcels
                    // to the pool.
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onEvent(SmileEvent event) throws RemoteException;
}
