/*
 * Binder boilerplate for a callback interface that declares no methods of its own. The Stub only
 * answers the descriptor query. asInterface hands back the local object when the binder lives in
 * this process; otherwise it wraps the remote binder in a Proxy, which only exposes that binder
 * and the descriptor.
 */
package com.alipay.iot.bpaas.api.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener binder that a LocalServiceInterface client registers with the local service.
 */
public interface LocalServiceCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements LocalServiceCallback {
        /**
         * Both processes must use the same string, because attachInterface, queryLocalInterface
         * and the descriptor reply all match on it.
         */
        public static final String DESCRIPTOR = "com.alipay.iot.bpaas.api.service.LocalServiceCallback";


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder whose local interface matches DESCRIPTOR is returned
         * directly, with no parceling.
         */
        public static LocalServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof LocalServiceCallback))) {
                return ((LocalServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only INTERFACE_TRANSACTION is handled here, and it replies with DESCRIPTOR; every
            // other code falls through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements LocalServiceCallback {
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
        }
    }
}
