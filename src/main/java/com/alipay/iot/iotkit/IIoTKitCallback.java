/*
 * Binder interface that carries one kind of event across processes: a string message with an
 * optional Bundle payload. The sender calls onIoTKitEvent on the Proxy, which writes the interface
 * token, the message and the payload into a Parcel and sends it as a blocking transaction. On the
 * receiving side, Stub.onTransact checks the token, reads the fields back in the same order and
 * calls its own onIoTKitEvent. readException on the reply then rethrows any failure the receiver
 * reported.
 */
package com.alipay.iot.iotkit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIoTKitCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IIoTKitCallback {
        public static final String DESCRIPTOR = "com.alipay.iot.iotkit.IIoTKitCallback";

        /**
         * Offset 0 from FIRST_CALL_TRANSACTION; the proxy and the stub must agree on this code.
         */
        public static final int TRANSACTION_onIoTKitEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIoTKitCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIoTKitCallback))) {
                return ((IIoTKitCallback) iin);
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
                case TRANSACTION_onIoTKitEvent: {
                    // A parcel whose interface token is not DESCRIPTOR is rejected with a
                    // SecurityException before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Bundle _arg1;
                    // A leading int flags whether a payload is present. 0 means null; any other
                    // value means a Bundle follows. This matches the 1 or 0 that the proxy writes.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onIoTKitEvent(_arg0, _arg1);
                    // Written after the handler returns, so the proxy's readException sees
                    // success.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IIoTKitCallback {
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
            public void onIoTKitEvent(String msg, Bundle payload) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    if ((payload != null)) {
                        _data.writeInt(1);
                        payload.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous: the calling thread blocks until the
                    // receiver's onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_onIoTKitEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * On the receiving side, payload is null whenever the sender passed null.
     */
    void onIoTKitEvent(String msg, Bundle payload) throws RemoteException;
}
