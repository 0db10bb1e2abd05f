/*
 * Defines a one-method binder contract for reporting camera errors between processes. Proxy writes
 * the interface token, the error int, the message and a presence flag followed by the Bundle, then
 * transacts synchronously and rethrows any exception from the reply. Stub reads the same fields in
 * the same order and calls onCameraError, so changing the write or read order on only one side
 * corrupts every call.
 */
package com.alipay.zoloz.smile2pay.camera;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICameraCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements ICameraCallback {
        public static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.camera.ICameraCallback";

        /**
         * The single method takes the first call code, so a new method would need the next offset
         * on both sides.
         */
        public static final int TRANSACTION_onCameraError = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Lets asInterface return this object directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICameraCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Returns the local stub when it shares this process, a Proxy for a remote binder, and
            // null for a null binder.
            if (((iin != null) && (iin instanceof ICameraCallback))) {
                return ((ICameraCallback) iin);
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
                // Descriptor queries are answered before any interface token is checked.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCameraError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    Bundle _arg2;
                    // A nonzero flag means the proxy wrote a Bundle after it; 0 gives null data.
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onCameraError(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes with no case are passed to Binder, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ICameraCallback {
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
            public void onCameraError(int error, String message, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The order here, token, error, message, flag and Bundle, must equal the
                    // stub's read order.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    _data.writeString(message);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call blocks until the remote onCameraError returns, because flags 0 is
                    // not one-way.
                    mRemote.transact(Stub.TRANSACTION_onCameraError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The parcels are recycled in the finally block, so a RemoteException from
                    // transact does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onCameraError(int error, String message, Bundle data) throws RemoteException;
}
