/*
 * Exposes three network operations over Binder. subscribe registers an IMqttSubscribeCallback for
 * a topic and qos, publish sends a payload and returns a boolean, and sendRpc sends a payload and
 * returns the reply bytes. A client calls through the Proxy from Stub.asInterface, which
 * serialises the arguments, blocks on transact, then checks for a remote exception before reading
 * any result. Stub.onTransact mirrors each method's read order and calls the abstract method a
 * service subclass implements. The optional Bundle travels behind a presence flag, so a null
 * Bundle arrives as null.
 */
package com.alipay.iot.service.network;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements INetworkInterface {
        public static final String DESCRIPTOR = "com.alipay.iot.service.network.INetworkInterface";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2 in declaration order; renumbering one
         * on only one side would route calls to the wrong method.
         */
        public static final int TRANSACTION_subscribe = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_publish = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_sendRpc = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INetworkInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INetworkInterface))) {
                return ((INetworkInterface) iin);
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
                case TRANSACTION_subscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    // The callback arrives as a binder; for a client in another process this
                    // yields a Proxy, so later onReceivedMessage calls go back to that process.
                    IMqttSubscribeCallback _arg2 = IMqttSubscribeCallback.Stub.asInterface(data.readStrongBinder());
                    this.subscribe(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_publish: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    byte[] _arg2 = data.createByteArray();
                    Bundle _arg3;
                    // The int is the presence flag the Proxy wrote; the Bundle's contents follow
                    // only when it is non-zero.
                    if ((0 != data.readInt())) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    boolean _result = this.publish(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // The boolean result goes back as 1 or 0 after the no-exception header.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendRpc: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    byte[] _arg1 = data.createByteArray();
                    Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    byte[] _result = this.sendRpc(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // A null result is written as a null array, and the Proxy's createByteArray
                    // turns it back into null.
                    reply.writeByteArray(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements INetworkInterface {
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
            public void subscribe(String topic, int qos, IMqttSubscribeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeInt(qos);
                    // Sends only the callback's binder; a null callback crosses as a null binder,
                    // and the Stub hands the service null.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_subscribe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean publish(String topic, int qos, byte[] payload, Bundle extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeInt(qos);
                    _data.writeByteArray(payload);
                    // Example: a null extInfo writes the token, topic, qos and payload, then 0.
                    // With a Bundle it writes 1 followed by the Bundle, and the Stub reads the
                    // flag before deciding whether to build one.
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_publish, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true; it is read only after readException, so a
                    // remote error never turns into false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] sendRpc(String topic, byte[] payload, Bundle extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeByteArray(payload);
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendRpc, _data, _reply, 0);
                    _reply.readException();
                    // Can be null when the service returned null.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    void subscribe(String topic, int qos, IMqttSubscribeCallback callback) throws RemoteException;

    boolean publish(String topic, int qos, byte[] payload, Bundle extInfo) throws RemoteException;

    byte[] sendRpc(String topic, byte[] payload, Bundle extInfo) throws RemoteException;
}
