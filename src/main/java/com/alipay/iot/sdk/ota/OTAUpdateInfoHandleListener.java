/*
 * Binder interface that carries a package's update processing state and an info text between
 * processes. The Proxy packs each onProcess call into a Parcel, and the Stub's onTransact unpacks
 * it and calls the local implementation. Calls are one-way: the sender doesn't block and receives
 * nothing back.
 */
package com.alipay.iot.sdk.ota;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OTAUpdateInfoHandleListener extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements OTAUpdateInfoHandleListener {
        public static final String DESCRIPTOR = "com.alipay.iot.sdk.ota.OTAUpdateInfoHandleListener";

        public static final int TRANSACTION_onProcess = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface hand back this very object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. A local binder is returned as is, so its calls skip the Parcel.
         * A remote one is wrapped in a new Proxy.
         */
        public static OTAUpdateInfoHandleListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof OTAUpdateInfoHandleListener))) {
                return ((OTAUpdateInfoHandleListener) iin);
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
                    // Replies with the descriptor when Binder asks which interface this is.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the package name, then the state int, then the info string, exactly as
                    // Proxy.onProcess writes them; reordering either side shifts every value read.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    this.onProcess(_arg0, _arg1, _arg2);
                    return true;
                }
            }
            // Codes not matched above get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements OTAUpdateInfoHandleListener {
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
            public void onProcess(String packageName, int state, String info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(state);
                    _data.writeString(info);
                    // FLAG_ONEWAY makes transact return at once, so there is no reply parcel and
                    // the remote onProcess may still be running.
                    mRemote.transact(Stub.TRANSACTION_onProcess, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Runs whether or not transact throws, so the obtained parcel is always
                    // recycled.
                    _data.recycle();
                }
            }
        }
    }

    void onProcess(String packageName, int state, String info) throws RemoteException;
}
