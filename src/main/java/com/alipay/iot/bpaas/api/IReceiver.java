/*
 * Delivers a single Bundle across a Binder connection to a receiver. The caller wraps a binder
 * with Stub.asInterface and gets a Proxy. Proxy.onReceive flattens the Bundle into a Parcel and
 * sends transaction 1. On the receiving side, Stub.onTransact rebuilds the Bundle and calls its
 * own onReceive. When the binder lives in the same process, asInterface returns the local object
 * and no Parcel is used.
 */
package com.alipay.iot.bpaas.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReceiver extends IInterface {
  void onReceive(Bundle bundle) throws RemoteException;

  public static abstract class Stub extends Binder implements IReceiver {
    public static final String DESCRIPTOR = "com.alipay.iot.bpaas.api.IReceiver";

    /**
     * Proxy sends this code and Stub switches on it, so both sides must use the same value.
     */
    public static final int TRANSACTION_onReceive = 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IReceiver asInterface(IBinder obj) {
      if (obj == null) return null;
      // queryLocalInterface returns an object only for a binder in this process that was attached
      // under DESCRIPTOR in the Stub constructor.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IReceiver) {
        return ((IReceiver)iin);
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onReceive: {
          data.enforceInterface(DESCRIPTOR);
          android.os.Bundle _arg0;
          // A leading int flags presence: 0 stands for a null Bundle, matching the writeInt(0) in
          // Proxy.onReceive.
          if (0 != data.readInt()) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onReceive(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    public static class Proxy implements IReceiver {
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
      public void onReceive(Bundle data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if (data != null) {
            _data.writeInt(1);
            data.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_onReceive, _data, _reply, 0);
          // readException rethrows here any exception the remote side wrote into the reply, and
          // returns normally after writeNoException.
          _reply.readException();
        } finally {
          // Both parcels come from the pool through obtain and are returned in finally, even when
          // transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
