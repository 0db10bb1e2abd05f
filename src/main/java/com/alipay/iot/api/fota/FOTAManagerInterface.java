/*
 * Defines the cross-process calls for over-the-air update settings, app downloads and progress
 * listeners, and carries each call over Android Binder. A caller turns a raw IBinder into this
 * interface with Stub.asInterface. In another process that yields a Proxy, which packs the
 * arguments into a Parcel, sends them under one transaction code and blocks for the reply. On the
 * service side a Stub subclass gets the Parcel in onTransact, reads the arguments back in the same
 * order, runs its own implementation and writes the result. Both sides must share the same
 * DESCRIPTOR, the same codes and the same field order for every call.
 */
package com.alipay.iot.api.fota;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.alipay.iot.sdk.ota.OTAUpdateDownloadListener;
import com.alipay.iot.sdk.ota.OTAUpdateInfoHandleListener;

public interface FOTAManagerInterface extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements FOTAManagerInterface {
        /**
         * Interface token written first into every request and checked by enforceInterface on
         * arrival. Caller and service must hold the identical string, or the service rejects each
         * call with a SecurityException.
         */
        public static final String DESCRIPTOR = "com.alipay.iot.api.fota.FOTAManagerInterface";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order. Proxy sends them and
         * onTransact switches on them, so inserting or reordering one shifts every later code and
         * breaks a peer built with the old numbering.
         */
        public static final int TRANSACTION_setOtaAutoDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_setOtaAutoInstall = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_getOtaAutoDownload = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_getOtaAutoInstall = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_registerOtaProcessNotification = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_unregisterOtaProcessNotification = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_startFotaAppDownload = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_registerOtaDownloadListener = (IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_unregisterOtaDownloadListener = (IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * Registers this object as the local implementation for DESCRIPTOR. That lets asInterface
         * find it through queryLocalInterface when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder is local and
         * implements this interface, so calls then skip parceling. For any other binder it returns
         * a new Proxy that forwards every call across processes.
         */
        public static FOTAManagerInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof FOTAManagerInterface))) {
                return ((FOTAManagerInterface) iin);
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
                // INTERFACE_TRANSACTION asks for the interface name and carries no token, so it is
                // answered before any enforceInterface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setOtaAutoDownload: {
                    // Throws unless the Parcel starts with this DESCRIPTOR. The reads that follow
                    // must match the Proxy's write order: package name first, then the flag as an
                    // int.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Booleans travel as ints, and any nonzero value reads as true; 1 and -1 both
                    // become true.
                    boolean _arg1 = (0 != data.readInt());
                    int _result = this.setOtaAutoDownload(_arg0, _arg1);
                    // writeNoException has to come before the result, because the Proxy calls
                    // readException before readInt. Swapping the two would make the caller misread
                    // the result bytes as an exception header.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setOtaAutoInstall: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _arg1 = (0 != data.readInt());
                    int _result = this.setOtaAutoInstall(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getOtaAutoDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getOtaAutoDownload();
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0, matching the Proxy's 0 != readInt test.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getOtaAutoInstall: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getOtaAutoInstall();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerOtaProcessNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The listener arrives as a binder. asInterface wraps it in a proxy when it
                    // lives in another process and yields null when the caller sent null, so the
                    // implementation can receive a null listener.
                    OTAUpdateInfoHandleListener _arg1 = OTAUpdateInfoHandleListener.Stub.asInterface(data.readStrongBinder());
                    this.registerOtaProcessNotification(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterOtaProcessNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.unregisterOtaProcessNotification(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startFotaAppDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = this.startFotaAppDownload(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerOtaDownloadListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Same binder-to-listener conversion as above; a null binder gives a null
                    // listener.
                    OTAUpdateDownloadListener _arg2 = OTAUpdateDownloadListener.Stub.asInterface(data.readStrongBinder());
                    int _result = this.registerOtaDownloadListener(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterOtaDownloadListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = this.unregisterOtaDownloadListener(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling, which returns false for codes
            // it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements FOTAManagerInterface {
            /**
             * The remote binder that every call is sent through. asBinder returns it, so a Proxy
             * can itself be written into a Parcel.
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
            public int setOtaAutoDownload(String packageName, boolean download) throws RemoteException {
                // Both Parcels come from a shared pool. They are returned in the finally block
                // even when transact or readException throws; otherwise they would never go back
                // to the pool.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(download ? 1 : 0);
                    // Flags 0 make this a two-way call: the calling thread blocks until onTransact
                    // on the service side has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_setOtaAutoDownload, _data, _reply, 0);
                    // Rethrows in this process any exception the service side wrote into the
                    // reply. Only after that is the int result read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setOtaAutoInstall(String packageName, boolean install) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(install ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setOtaAutoInstall, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getOtaAutoDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOtaAutoDownload, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int from the service reads as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getOtaAutoInstall() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOtaAutoInstall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerOtaProcessNotification(String packageName, OTAUpdateInfoHandleListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // A null listener is sent as a null binder rather than rejected here.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerOtaProcessNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterOtaProcessNotification(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_unregisterOtaProcessNotification, _data, _reply, 0);
                    // There is no return value, but the reply is still awaited and checked, so a
                    // failure on the service side reaches the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startFotaAppDownload(String appid, String version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appid);
                    _data.writeString(version);
                    // Arguments go out as appid, then version. onTransact reads them in that
                    // order, so changing the order on one side only would silently swap the two
                    // values.
                    mRemote.transact(Stub.TRANSACTION_startFotaAppDownload, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registerOtaDownloadListener(String packageName, String callerPackageName, OTAUpdateDownloadListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(callerPackageName);
                    // The listener binder follows both package names, matching the read order in
                    // onTransact.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerOtaDownloadListener, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int unregisterOtaDownloadListener(String packageName, String callerPackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(callerPackageName);
                    mRemote.transact(Stub.TRANSACTION_unregisterOtaDownloadListener, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Both Proxy and Stub subclasses implement these methods. Through a Proxy, RemoteException is
     * thrown when the transaction itself fails, for example with a DeadObjectException once the
     * service process has died.
     */
    int setOtaAutoDownload(String packageName, boolean download) throws RemoteException;

    int setOtaAutoInstall(String packageName, boolean install) throws RemoteException;

    boolean getOtaAutoDownload() throws RemoteException;

    boolean getOtaAutoInstall() throws RemoteException;

    void registerOtaProcessNotification(String packageName, OTAUpdateInfoHandleListener listener) throws RemoteException;

    void unregisterOtaProcessNotification(String packageName) throws RemoteException;

    int startFotaAppDownload(String appid, String version) throws RemoteException;

    int registerOtaDownloadListener(String packageName, String callerPackageName, OTAUpdateDownloadListener listener) throws RemoteException;

    int unregisterOtaDownloadListener(String packageName, String callerPackageName) throws RemoteException;
}
