/*
 * Delivers one message across processes over Binder as an id, a key, a long timestamp and a
 * content string. Stub.asInterface gives the in-process Stub itself or, for a remote binder, a
 * Proxy. The Proxy writes the interface token and the four values into a Parcel. On the other
 * side, Stub.onTransact checks the token, reads the values in the same order and calls the
 * abstract onMessageCome.
 */
package com.alipay.iot.service.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageComeCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IMessageComeCallback {
        public static final String DESCRIPTOR = "com.alipay.iot.service.message.IMessageComeCallback";

        public static final int TRANSACTION_onMessageCome = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMessageComeCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMessageComeCallback))) {
                return ((IMessageComeCallback) iin);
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
                    // Answers a query for the interface name with DESCRIPTOR, without any token
                    // check or argument read.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessageCome: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The timestamp sits between the second and third strings, so reading it with
                    // readLong at this point keeps every later read aligned; reading it elsewhere
                    // would shift the content string.
                    long _arg2 = data.readLong();
                    String _arg3 = data.readString();
                    this.onMessageCome(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder, which handles the framework's own codes and returns
            // false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IMessageComeCallback {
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
            public void onMessageCome(String messageId, String messageKey, long timestamp, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Both parcels come from the shared pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(messageId);
                    _data.writeString(messageKey);
                    _data.writeLong(timestamp);
                    _data.writeString(content);
                    mRemote.transact(Stub.TRANSACTION_onMessageCome, _data, _reply, 0);
                    // Rethrows here an exception the receiving side reported; otherwise it just
                    // reads past the header that writeNoException left.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onMessageCome(String messageId, String messageKey, long timestamp, String content) throws RemoteException;
}
