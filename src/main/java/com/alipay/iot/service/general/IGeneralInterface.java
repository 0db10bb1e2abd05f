/*
 * Defines a Binder interface to a general device service. It offers queries for device id, device
 * status and a version string, a check whether a common IPC binder is supported, two byte-array
 * request calls addressed by a leafId (one also passing a timeout), and subscribe and unsubscribe
 * by topic. A client gets a Proxy through Stub.asInterface. Each Proxy method writes the token and
 * arguments, performs a blocking transact, checks for a remote exception and reads the result. The
 * service extends Stub, and onTransact maps each code back to its method.
 */
package com.alipay.iot.service.general;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGeneralInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IGeneralInterface {
        public static final String DESCRIPTOR = "com.alipay.iot.service.general.IGeneralInterface";

        /**
         * Codes run from offset 0 to 7 in declaration order; inserting or reordering one shifts
         * every later code and breaks a peer that still uses the old numbers.
         */
        public static final int TRANSACTION_getDeviceId = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_getDeviceStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_getIoTSDKVersion = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_isCommonIPCBinderSupport = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_binderRpcCall = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_binderNanoIpcCall = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_binderSubscribeIpcMsg = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_binderUnsubscribeIpcMsg = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGeneralInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the object itself for a binder in this process, so calls then run directly
            // without parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGeneralInterface))) {
                return ((IGeneralInterface) iin);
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
                case TRANSACTION_getDeviceId: {
                    // Calls without arguments still run enforceInterface, so a parcel carrying a
                    // different token is refused.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceId();
                    reply.writeNoException();
                    // A null id is written as a null string and read back as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDeviceStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getDeviceStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getIoTSDKVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getIoTSDKVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isCommonIPCBinderSupport: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCommonIPCBinderSupport();
                    reply.writeNoException();
                    // true travels as 1 and false as 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_binderRpcCall: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // createByteArray returns null when the sender wrote a null array, so the
                    // implementation can receive a null req.
                    byte[] _arg1 = data.createByteArray();
                    byte[] _result = this.binderRpcCall(_arg0, _arg1);
                    reply.writeNoException();
                    // A null result is written as a null array and reaches the proxy as null.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_binderNanoIpcCall: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    byte[] _arg1 = data.createByteArray();
                    // Read after the byte array because the proxy writes leafId, req and timeoutMs
                    // in that order; the stub passes the value on without checking its range.
                    int _arg2 = data.readInt();
                    byte[] _result = this.binderNanoIpcCall(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_binderSubscribeIpcMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The subscriber's binder is turned back into a callback object, which in
                    // another process is a Proxy the service can call.
                    IpcSubscribeCallbackInternalBinder _arg1 = IpcSubscribeCallbackInternalBinder.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.binderSubscribeIpcMsg(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_binderUnsubscribeIpcMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Only the topic is received; no callback travels with the unsubscribe, and
                    // the reply carries nothing beyond the exception header.
                    this.binderUnsubscribeIpcMsg(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not in the switch goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IGeneralInterface {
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
            public String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A blocking call with no arguments after the token.
                    mRemote.transact(Stub.TRANSACTION_getDeviceId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getDeviceStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceStatus, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has confirmed that the service recorded no
                    // exception.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getIoTSDKVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIoTSDKVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCommonIPCBinderSupport() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCommonIPCBinderSupport, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is read as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] binderRpcCall(String leafId, byte[] req) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(leafId);
                    // req goes after leafId in the order the stub reads them; a null req is
                    // written as a null array.
                    _data.writeByteArray(req);
                    mRemote.transact(Stub.TRANSACTION_binderRpcCall, _data, _reply, 0);
                    _reply.readException();
                    // Allocates a new array of the length in the reply, or returns null for a null
                    // result.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] binderNanoIpcCall(String leafId, byte[] req, int timeoutMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(leafId);
                    _data.writeByteArray(req);
                    // The timeout is only passed to the service; this proxy does not apply it, and
                    // transact still blocks until the service replies.
                    _data.writeInt(timeoutMs);
                    mRemote.transact(Stub.TRANSACTION_binderNanoIpcCall, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean binderSubscribeIpcMsg(String topic, IpcSubscribeCallbackInternalBinder callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_binderSubscribeIpcMsg, _data, _reply, 0);
                    _reply.readException();
                    // The subscribe result is read from an int, and any non-zero value means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void binderUnsubscribeIpcMsg(String topic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // Synchronous even though nothing is returned, so the caller waits and
                    // readException can rethrow a remote exception.
                    mRemote.transact(Stub.TRANSACTION_binderUnsubscribeIpcMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The finally block recycles both parcels even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    String getDeviceId() throws RemoteException;

    int getDeviceStatus() throws RemoteException;

    String getIoTSDKVersion() throws RemoteException;

    boolean isCommonIPCBinderSupport() throws RemoteException;

    byte[] binderRpcCall(String leafId, byte[] req) throws RemoteException;

    byte[] binderNanoIpcCall(String leafId, byte[] req, int timeoutMs) throws RemoteException;

    boolean binderSubscribeIpcMsg(String topic, IpcSubscribeCallbackInternalBinder callback) throws RemoteException;

    void binderUnsubscribeIpcMsg(String topic) throws RemoteException;
}
