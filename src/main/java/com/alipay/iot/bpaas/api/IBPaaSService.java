/*
 * Binder contract for two calls a client makes to the service process: app initialisation and
 * service start. Proxy writes each call into a Parcel and sends it with a blocking transact.
 * Stub.onTransact on the receiving side reads the fields back in exactly the same order and calls
 * the local implementation. A Bundle is preceded by an int flag, 1 for present and 0 for null, and
 * each callback crosses as a strong binder that the receiver wraps with that callback type's own
 * Stub.asInterface. Field order and transaction codes must stay identical on both sides.
 */
package com.alipay.iot.bpaas.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.service.IInitCallback;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

public interface IBPaaSService extends IInterface {
    public abstract class Stub extends Binder implements IBPaaSService{
        public static final String DESCRIPTOR = "com.alipay.iot.bpaas.api.IBPaaSService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are what both processes match on, so
         * both sides must use the same numbers.
         */
        public static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_startService = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.alipay.iot.bpaas.api.IBPaaSService interface,
         * generating a proxy if needed.
         */
        public static IBPaaSService asInterface(IBinder obj) {
            // A null binder gives null. A same-process binder returns the local object directly
            // and skips marshalling; any other binder is wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBPaaSService))) {
                return ((IBPaaSService)iin);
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
                // Answers descriptor queries with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_init: {
                    // Checks the interface token that Proxy writes first; on a mismatch
                    // enforceInterface throws instead of reading misaligned data.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // Reads the presence flag written by Proxy: a non-zero value means a Bundle
                    // follows, and zero means null.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IInitCallback _arg1;
                    _arg1 = IInitCallback.Stub.asInterface(data.readStrongBinder());
                    this.init(_arg0, _arg1);
                    // Writes the no-exception header that Proxy consumes with readException.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startService: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Strings are read in the order appId, serviceCode, sessionId, matching
                    // Proxy's writes. The third value lands in the interface's action parameter.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    Bundle _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    IServiceCallback _arg4;
                    _arg4 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.startService(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }

            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IBPaaSService {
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
            public void init(Bundle params, IInitCallback callback) throws RemoteException {
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes this a blocking two-way call, and readException rethrows any
                    // exception the service reported in the reply.
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a pool and are returned here even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void startService(String appId, String serviceCode, String sessionId, Bundle params, IServiceCallback callback) throws RemoteException {
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(serviceCode);
                    _data.writeString(sessionId);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_startService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void init(Bundle params, IInitCallback callback) throws RemoteException;
    void startService(String appId, String serviceCode, String action, Bundle params, IServiceCallback callback) throws RemoteException;
}
