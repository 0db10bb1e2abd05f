/*
 * Passes a topic and a byte payload across processes over Binder, one call per received message.
 * Stub.asInterface returns the in-process Stub or wraps a remote binder in a Proxy. The Proxy's
 * onReceivedMessage writes the token, topic and payload and waits on transact. Stub.onTransact
 * reads them back and calls the abstract onReceivedMessage.
 */
package com.alipay.iot.service.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMqttSubscribeCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IMqttSubscribeCallback {
        public static final String DESCRIPTOR = "com.alipay.iot.service.network.IMqttSubscribeCallback";

        public static final int TRANSACTION_onReceivedMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMqttSubscribeCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object registered under DESCRIPTOR that does not
            // implement this interface; such a binder gets a Proxy instead.
            if (((iin != null) && (iin instanceof IMqttSubscribeCallback))) {
                return ((IMqttSubscribeCallback) iin);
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
                case TRANSACTION_onReceivedMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Null arrays survive the trip: createByteArray returns null when the sender
                    // wrote a null payload.
                    byte[] _arg1 = data.createByteArray();
                    this.onReceivedMessage(_arg0, _arg1);
                    // No result follows the header, since onReceivedMessage returns nothing.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IMqttSubscribeCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Gives back the remote binder itself, so passing this Proxy on to another call
                // sends the original binder rather than a new one.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onReceivedMessage(String topic, byte[] msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // Written after the topic, matching the order in which the Stub reads.
                    _data.writeByteArray(msg);
                    mRemote.transact(Stub.TRANSACTION_onReceivedMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the remote
                    // side throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onReceivedMessage(String topic, byte[] msg) throws RemoteException;
}
