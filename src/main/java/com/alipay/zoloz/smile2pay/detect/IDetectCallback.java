/*
 * Carries the face-detection callbacks across processes as binder calls. A Proxy flattens each
 * call's arguments into a Parcel and transacts it with a fixed code. The Stub's onTransact reads
 * the arguments back in the same order and invokes the matching method on the receiving object. A
 * nullable Bundle or Smile2PayResponse travels behind an int marker (1 followed by the object, or
 * 0 alone), and booleans travel as ints. asInterface picks either the local Stub or a Proxy for a
 * given binder, and every Proxy call is synchronous and rethrows any exception the receiver
 * reported in the reply.
 */
package com.alipay.zoloz.smile2pay.detect;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import java.util.List;

/**
 * Five callbacks, each with its own transaction code; a receiving object subclasses Stub and
 * implements them, and a sending side gets a Proxy from asInterface.
 */
public interface IDetectCallback extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements IDetectCallback {
        /**
         * Each Proxy call writes this as the interface token and the Stub checks it with
         * enforceInterface, so both processes must use the same string; on a mismatch the
         * receiving side rejects the call with a SecurityException.
         */
        public static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.detect.IDetectCallback";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, so changing an offset on
         * one side only makes the other side dispatch the call to a different method or to
         * super.onTransact.
         */
        public static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onFaceDetect = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_onFaceTrack = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_onFaceVerify = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_onTriggerEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // stub itself, which is how asInterface avoids a Proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDetectCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so the stub is returned
            // and calls run on it directly without going through a Parcel; otherwise the binder is
            // remote and gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDetectCallback))) {
                return ((IDetectCallback) iin);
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
                // Answers the framework's query for the interface name without running any
                // callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError: {
                    // Rejects the parcel unless it starts with this interface's token, and does so
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Bundle _arg2;
                    // Marker written by Proxy.onError: nonzero means a Bundle follows, and 0 means
                    // extInfo was null and nothing follows.
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onError(_arg0, _arg1, _arg2);
                    // Marks the reply as successful so that the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFaceDetect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans are ints on the wire and any nonzero value reads as true; for
                    // onFaceDetect(true, false, null) the parcel holds the token, 1, 0, 0, which
                    // reads back as isFind true, isMatch false and extInfo null.
                    boolean _arg0 = (0 != data.readInt());
                    boolean _arg1 = (0 != data.readInt());
                    Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onFaceDetect(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFaceTrack: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reverses writeTypedList: a null list, written as count -1, comes back as
                    // null and an empty list comes back as an empty ArrayList, with each element
                    // rebuilt by FaceAttr.CREATOR.
                    List<FaceAttr> _arg0 = data.createTypedArrayList(FaceAttr.CREATOR);
                    Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onFaceTrack(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFaceVerify: {
                    data.enforceInterface(DESCRIPTOR);
                    Smile2PayResponse _arg0;
                    // Uses the same marker scheme as the Bundles, with Smile2PayResponse.CREATOR
                    // rebuilding the response from the fields that followed.
                    if ((0 != data.readInt())) {
                        _arg0 = Smile2PayResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFaceVerify(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTriggerEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // event is passed through as a raw int with no range check, and the receiver
                    // decides what it means.
                    int _arg0 = data.readInt();
                    boolean _arg1 = (0 != data.readInt());
                    Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onTriggerEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not handled above goes to Binder's default handling, which returns false
            // for codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender side: wraps a remote binder and turns each interface call into one transact with
         * the matching code.
         */
        public static class Proxy implements IDetectCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this Proxy, so passing it on hands
                // over the same remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(String subCode, String subMsg, Bundle extInfo) throws RemoteException {
                // Both parcels come from the framework pool and go back to it in finally, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be written first, because the Stub's enforceInterface reads the token
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(subCode);
                    _data.writeString(subMsg);
                    // A null extInfo is sent as the single int 0, and the Stub turns it back into
                    // null.
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so the caller blocks until the receiver's
                    // onError returns, and a dead receiver process surfaces here as a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    // Rethrows on this side any exception the Stub wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFaceDetect(boolean isFind, boolean isMatch, Bundle extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order must match the Stub's reads: isFind, then isMatch, then the Bundle
                    // marker.
                    _data.writeInt(isFind ? 1 : 0);
                    _data.writeInt(isMatch ? 1 : 0);
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onFaceDetect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFaceTrack(List<FaceAttr> faceAttrs, Bundle extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list length and then each element, or -1 when faceAttrs is null,
                    // so the Stub can tell a null list from an empty one.
                    _data.writeTypedList(faceAttrs);
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onFaceTrack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFaceVerify(Smile2PayResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((response != null)) {
                        _data.writeInt(1);
                        // The response's own writeToParcel lays out its fields, and
                        // Smile2PayResponse.CREATOR on the Stub side must read them in the same
                        // order.
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onFaceVerify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTriggerEvent(int event, boolean isSuccess, Bundle extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order the Stub reads: event, then the isSuccess int, then the
                    // Bundle marker.
                    _data.writeInt(event);
                    _data.writeInt(isSuccess ? 1 : 0);
                    if ((extInfo != null)) {
                        _data.writeInt(1);
                        extInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onTriggerEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * subCode and subMsg go through writeString and readString, so a null string arrives as null.
     */
    void onError(String subCode, String subMsg, Bundle extInfo) throws RemoteException;

    void onFaceDetect(boolean isFind, boolean isMatch, Bundle extInfo) throws RemoteException;

    void onFaceTrack(List<FaceAttr> faceAttrs, Bundle extInfo) throws RemoteException;

    void onFaceVerify(Smile2PayResponse response) throws RemoteException;

    void onTriggerEvent(int event, boolean isSuccess, Bundle extInfo) throws RemoteException;
}
