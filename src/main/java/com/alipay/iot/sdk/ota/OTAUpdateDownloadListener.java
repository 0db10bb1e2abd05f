/*
 * Binder interface that carries a package's download progress between processes. A Proxy writes
 * onDownload calls into a Parcel, and the Stub's onTransact reads them back and calls the local
 * implementation. Calls are one-way, so the sender never waits and gets no reply.
 */
package com.alipay.iot.sdk.ota;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OTAUpdateDownloadListener extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements OTAUpdateDownloadListener {
        public static final String DESCRIPTOR = "com.alipay.iot.sdk.ota.OTAUpdateDownloadListener";

        public static final int TRANSACTION_onDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives back the local object, with
         * no parceling. Any other binder is wrapped in a Proxy.
         */
        public static OTAUpdateDownloadListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof OTAUpdateDownloadListener))) {
                return ((OTAUpdateDownloadListener) iin);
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
                    // Answers Binder's descriptor query, which identifies the interface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the package name and then the progress, the order in which
                    // Proxy.onDownload writes them; nothing is written to reply because the call
                    // is one-way.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onDownload(_arg0, _arg1);
                    return true;
                }
            }
            // Codes this switch doesn't handle get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements OTAUpdateDownloadListener {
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
            public void onDownload(String packageName, int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(progress);
                    // FLAG_ONEWAY makes transact return without waiting for the remote onDownload,
                    // which is why the reply parcel is null.
                    mRemote.transact(Stub.TRANSACTION_onDownload, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool even when transact throws.
                    _data.recycle();
                }
            }
        }
    }

    void onDownload(String packageName, int progress) throws RemoteException;
}
