/*
 * Exposes three security checks, the current TSInfo and a change-notification registration across
 * processes over Binder. Callers get the interface from Stub.asInterface. A remote Proxy sends
 * each call under its own transaction code and blocks for the reply, while a Stub subclass in the
 * service process answers in onTransact. The checks return plain ints, getCurrentTSInfo returns a
 * Parcelable that may be null, and registerSecurityChangedNotify hands the service an
 * ISecurityCallback binder.
 */
package com.alipay.iot.api.securitylevel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.alipay.iot.api.pojo.TSInfo;

public interface SecurityAPIInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements SecurityAPIInterface {
        /**
         * Token checked on every incoming call; it must be identical in both processes.
         */
        public static final String DESCRIPTOR = "com.alipay.iot.api.securitylevel.SecurityAPIInterface";

        /**
         * Numbered from FIRST_CALL_TRANSACTION in method order. Both processes must use the same
         * numbering, or a call lands in the wrong method.
         */
        public static final int TRANSACTION_isPhysicalSecurity = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_isSoftwareSecurity = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_isRuntimeSecurity = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_getCurrentTSInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_registerSecurityChangedNotify = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. An in-process binder returns its own implementation, with no parceling.
         * Any other binder is wrapped in a new Proxy.
         */
        public static SecurityAPIInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SecurityAPIInterface))) {
                return ((SecurityAPIInterface) iin);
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
                case TRANSACTION_isPhysicalSecurity: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is sent unchanged; the Proxy reads it only after readException
                    // succeeds.
                    int _result = this.isPhysicalSecurity();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isSoftwareSecurity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.isSoftwareSecurity();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isRuntimeSecurity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.isRuntimeSecurity();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentTSInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    TSInfo _result = this.getCurrentTSInfo();
                    reply.writeNoException();
                    // A TSInfo reply starts with a presence marker: 1 followed by version and
                    // status, or 0 alone when the implementation returned null. The Proxy reads
                    // this marker before deciding whether to unparcel.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The PARCELABLE_WRITE_RETURN_VALUE flag marks the object as a return
                        // value; TSInfo.writeToParcel ignores the flags.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerSecurityChangedNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null callback binder becomes a null ISecurityCallback, which is passed to
                    // the implementation unchanged.
                    ISecurityCallback _arg0 = ISecurityCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerSecurityChangedNotify(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unlisted codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements SecurityAPIInterface {
            /**
             * Binder of the service process; asBinder returns it.
             */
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
            public int isPhysicalSecurity() throws RemoteException {
                // Pooled Parcels, handed back in finally whether or not the call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPhysicalSecurity, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has confirmed that no service-side exception
                    // was written.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int isSoftwareSecurity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSoftwareSecurity, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int isRuntimeSecurity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isRuntimeSecurity, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public TSInfo getCurrentTSInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                TSInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentTSInfo, _data, _reply, 0);
                    _reply.readException();
                    // Checks the marker written by onTransact. Nonzero means a TSInfo follows and
                    // is rebuilt with TSInfo.CREATOR; zero gives null, which callers must handle.
                    if ((0 != _reply.readInt())) {
                        _result = TSInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerSecurityChangedNotify(ISecurityCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than rejected.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerSecurityChangedNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    int isPhysicalSecurity() throws RemoteException;

    int isSoftwareSecurity() throws RemoteException;

    int isRuntimeSecurity() throws RemoteException;

    /**
     * Returns null whenever the service implementation returns null; the 0 marker carries that
     * case across.
     */
    TSInfo getCurrentTSInfo() throws RemoteException;

    void registerSecurityChangedNotify(ISecurityCallback callback) throws RemoteException;
}
