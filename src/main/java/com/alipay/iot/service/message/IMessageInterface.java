/*
 * Gives a client two calls into a message service over Binder. reportMessageConsume reports
 * whether handling a message succeeded, together with an error code and text.
 * registerMessageNotification hands over a key with an IMessageComeCallback and gets an int back.
 * The callback crosses as a binder object, so the service can later call onMessageCome into the
 * registering process through that callback's own Proxy. Proxy methods pack arguments into a
 * Parcel, and Stub.onTransact unpacks them in the same order before calling the abstract methods.
 */
package com.alipay.iot.service.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IMessageInterface {
        public static final String DESCRIPTOR = "com.alipay.iot.service.message.IMessageInterface";

        /**
         * Each method's code is FIRST_CALL_TRANSACTION plus its position, so reportMessageConsume
         * is +0 and registerMessageNotification is +1.
         */
        public static final int TRANSACTION_reportMessageConsume = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_registerMessageNotification = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMessageInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMessageInterface))) {
                return ((IMessageInterface) iin);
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
                case TRANSACTION_reportMessageConsume: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The boolean travels as an int: any non-zero value reads as true, and the
                    // Proxy writes 1 or 0.
                    boolean _arg2 = (0 != data.readInt());
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    this.reportMessageConsume(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMessageNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // A callback binder from another process comes back as an IMessageComeCallback
                    // Proxy, one from this same process as the local Stub, and a null binder as
                    // null.
                    IMessageComeCallback _arg1 = IMessageComeCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.registerMessageNotification(_arg0, _arg1);
                    reply.writeNoException();
                    // The int result follows the no-exception header, matching the Proxy's
                    // readException followed by readInt.
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IMessageInterface {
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
            public void reportMessageConsume(String messageId, String messageKey, boolean result, String errCode, String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(messageId);
                    _data.writeString(messageKey);
                    _data.writeInt(result ? 1 : 0);
                    _data.writeString(errCode);
                    _data.writeString(errMsg);
                    mRemote.transact(Stub.TRANSACTION_reportMessageConsume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int registerMessageNotification(String key, IMessageComeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    // Only the callback's binder crosses; a null callback is sent as a null
                    // binder.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerMessageNotification, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException returned, so an error reported by the service
                    // surfaces as an exception instead of a result value.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    void reportMessageConsume(String messageId, String messageKey, boolean result, String errCode, String errMsg) throws RemoteException;

    int registerMessageNotification(String key, IMessageComeCallback callback) throws RemoteException;
}
