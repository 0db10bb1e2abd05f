/*
 * A one-method callback passed across processes. The side that registers it passes a Stub subclass
 * as a binder, and its onTransact dispatches incoming calls to its onEnvChange. The other side
 * calls onEnvChange through a Proxy, which sends a request holding only the token and waits for
 * the reply.
 */
package com.alipay.iot.api.securitylevel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecurityCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements ISecurityCallback {
        /**
         * Token checked by enforceInterface on every incoming call; both processes must use the
         * same string.
         */
        public static final String DESCRIPTOR = "com.alipay.iot.api.securitylevel.ISecurityCallback";

        /**
         * The only call code; Proxy and onTransact must agree on it.
         */
        public static final int TRANSACTION_onEnvChange = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the local object, so
         * onEnvChange then runs directly on the calling thread. Any other binder gets a Proxy.
         */
        public static ISecurityCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISecurityCallback))) {
                return ((ISecurityCallback) iin);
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
                case TRANSACTION_onEnvChange: {
                    // The request holds only the token, so nothing is read after this check.
                    data.enforceInterface(DESCRIPTOR);
                    this.onEnvChange();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ISecurityCallback {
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
            public void onEnvChange() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 block the notifying side until the callback's onEnvChange returns,
                    // so a slow callback delays the caller.
                    mRemote.transact(Stub.TRANSACTION_onEnvChange, _data, _reply, 0);
                    // Rethrows in the notifier's process an exception the callback side wrote into
                    // the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onEnvChange() throws RemoteException;
}
