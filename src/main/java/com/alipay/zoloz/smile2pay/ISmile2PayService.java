/*
 * Exposes a set of service operations across processes over Binder: generic calls and cancels,
 * detect and verify runs, metadata and synchronous queries, Bundle-based booth operations, event
 * registration, avatar lookup, camera setup and release, and edits to named feature databases.
 * Stub.asInterface gives callers the local implementation or a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel under one transaction code and blocks on
 * transact. Stub.onTransact reads them back in the same order, calls the implementation and writes
 * the reply. Void methods get back only an exception status; the seven that return a value read it
 * from the reply after that status.
 */
package com.alipay.zoloz.smile2pay;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.alipay.iot.bpaas.api.remoteview.CameraParams;
import com.alipay.zoloz.smile2pay.booth.IBoothCallback;
import com.alipay.zoloz.smile2pay.camera.ICameraCallback;
import com.alipay.zoloz.smile2pay.detect.IDetectCallback;
import com.alipay.zoloz.smile2pay.event.ISmileEventCallback;
import com.alipay.zoloz.smile2pay.feature.IFeatureCallback;
import com.alipay.zoloz.smile2pay.feature.ParcelFeatureInfo;
import com.alipay.zoloz.smile2pay.general.IGeneralCallback;
import com.alipay.zoloz.smile2pay.query.IQueryCallback;
import com.alipay.zoloz.smile2pay.verify.IVerifyCallback;
import java.util.List;
import java.util.Map;

public interface ISmile2PayService extends IInterface {
    /**
     * Binder stub; the transaction codes and argument order must match on both processes.
     */
    public abstract class Stub extends Binder implements ISmile2PayService {
        /**
         * Interface token that each proxy call writes first and that every dispatched case checks
         * with enforceInterface; a peer using another string has its calls rejected with a
         * SecurityException.
         */
        public static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.ISmile2PayService";

        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus an offset, so call is 1 and setFeatureOrder
         * is 24. If a proxy and a stub disagree on any offset, the wrong method runs on misread
         * arguments.
         */
        public static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_callV2 = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_cancelV2 = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_command = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_detect = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_verify = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_getMetaInfo = (IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_getBoothMetaInfo = (IBinder.FIRST_CALL_TRANSACTION + 8);
        public static final int TRANSACTION_boothInvoke = (IBinder.FIRST_CALL_TRANSACTION + 9);
        public static final int TRANSACTION_query = (IBinder.FIRST_CALL_TRANSACTION + 10);
        public static final int TRANSACTION_querySync = (IBinder.FIRST_CALL_TRANSACTION + 11);
        public static final int TRANSACTION_querySyncV2 = (IBinder.FIRST_CALL_TRANSACTION + 12);
        public static final int TRANSACTION_install = (IBinder.FIRST_CALL_TRANSACTION + 13);
        public static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 14);
        public static final int TRANSACTION_registerOperation = (IBinder.FIRST_CALL_TRANSACTION + 15);
        public static final int TRANSACTION_getAvatarByFaceId = (IBinder.FIRST_CALL_TRANSACTION + 16);
        public static final int TRANSACTION_initCamera2 = (IBinder.FIRST_CALL_TRANSACTION + 17);
        public static final int TRANSACTION_releaseCamera = (IBinder.FIRST_CALL_TRANSACTION + 18);
        public static final int TRANSACTION_loadFeature = (IBinder.FIRST_CALL_TRANSACTION + 19);
        public static final int TRANSACTION_insertFeature = (IBinder.FIRST_CALL_TRANSACTION + 20);
        public static final int TRANSACTION_removeFeature = (IBinder.FIRST_CALL_TRANSACTION + 21);
        public static final int TRANSACTION_releaseFeature = (IBinder.FIRST_CALL_TRANSACTION + 22);
        public static final int TRANSACTION_setFeatureOrder = (IBinder.FIRST_CALL_TRANSACTION + 23);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on its own binder
            // returns it, which is how asInterface recognises an in-process caller.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local implementation when the binder belongs to
         * this process; otherwise it returns a new Proxy, and each such call makes a fresh one.
         */
        public static ISmile2PayService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // The instanceof check keeps a local interface registered under the same descriptor,
            // but of another type, from being cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmile2PayService))) {
                return ((ISmile2PayService) iin);
            }
            // The Proxy only holds the binder; nothing is sent until one of its methods is called.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // Returning this lets the stub itself be written as a strong binder and handed to
            // other processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads arguments in exactly the order the matching Proxy method wrote them,
            // then calls the implementation. It writes writeNoException before any result, so that
            // the proxy's readException finds the status first.
            switch (code) {
                // Answers Binder's descriptor query with DESCRIPTOR; this case does no
                // interface-token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The map arrives as a HashMap, with its values unparcelled using the class
                    // loader of the concrete stub class; a map sent as null arrives as null.
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    // readStrongBinder yields null here when the proxy sent no callback.
                    IGeneralCallback _arg2 = IGeneralCallback.Stub.asInterface(data.readStrongBinder());
                    this.call(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_callV2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as call, but with a String type instead of an int; the separate
                    // code keeps the two apart, since the stub never inspects the type itself.
                    String _arg0 = data.readString();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    IGeneralCallback _arg2 = IGeneralCallback.Stub.asInterface(data.readStrongBinder());
                    this.callV2(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    // cancel shares call's int-map-callback layout; only the code and the
                    // implementation method differ.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    IGeneralCallback _arg2 = IGeneralCallback.Stub.asInterface(data.readStrongBinder());
                    this.cancel(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelV2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    IGeneralCallback _arg2 = IGeneralCallback.Stub.asInterface(data.readStrongBinder());
                    this.cancelV2(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_command: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    // command carries only a map and no callback, so the reply holds nothing but
                    // the exception status.
                    this.command(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_detect: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    // detect and verify share one layout of id string, map and callback binder;
                    // only the callback type and the code differ.
                    IDetectCallback _arg2 = IDetectCallback.Stub.asInterface(data.readStrongBinder());
                    this.detect(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_verify: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    IVerifyCallback _arg2 = IVerifyCallback.Stub.asInterface(data.readStrongBinder());
                    this.verify(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMetaInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    String _result = this.getMetaInfo(_arg0);
                    reply.writeNoException();
                    // The result String follows the exception status, and the proxy reads the two
                    // in that order.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getBoothMetaInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // Bundle arguments travel behind an int flag: 0 means null, and any other
                    // value means a Bundle follows, rebuilt through Bundle.CREATOR. For example, a
                    // null Bundle sends the single int 0, and _arg0 becomes null without calling
                    // CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _result = this.getBoothMetaInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_boothInvoke: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The callback binder comes after the Bundle's flag and contents, so the
                    // Bundle must be read in full first or the binder read lands on Bundle bytes.
                    IBoothCallback _arg1 = IBoothCallback.Stub.asInterface(data.readStrongBinder());
                    this.boothInvoke(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_query: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    IQueryCallback _arg2 = IQueryCallback.Stub.asInterface(data.readStrongBinder());
                    // Unlike querySync, query writes no result into the reply and instead passes a
                    // callback binder to the implementation.
                    this.query(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_querySync: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    Map _result = this.querySync(_arg0);
                    reply.writeNoException();
                    // A null result map is written as a null map, and the proxy's readHashMap
                    // turns it back into null.
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_querySyncV2: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    Map _result = this.querySyncV2(_arg0);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_install: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    this.install(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    // register passes only the callback binder; registerOperation, below, sends a
                    // map before it.
                    ISmileEventCallback _arg0 = ISmileEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.register(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerOperation: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    ISmileEventCallback _arg1 = ISmileEventCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerOperation(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAvatarByFaceId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The id is a plain int; in the reply, a presence flag comes before any
                    // bitmap.
                    Bitmap _result = this.getAvatarByFaceId(_arg0);
                    reply.writeNoException();
                    // Writes 1 and then the bitmap when there is one, otherwise just 0; the proxy
                    // checks this flag before calling Bitmap.CREATOR.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as being written as a
                        // method's return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_initCamera2: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    // cameraParams is an out argument: none of the caller's object is read from
                    // the request, so the stub starts from a new empty CameraParams for the
                    // implementation to fill.
                    CameraParams _arg2 = new CameraParams();
                    // The callback is the third item read, right after the map, because the proxy
                    // writes no CameraParams data.
                    ICameraCallback _arg3 = ICameraCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.initCamera2(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // Reply order is exception status, int result, a flag of 1, then the filled
                    // CameraParams; the proxy reads these in the same order.
                    reply.writeInt(_result);
                    // The flag is always 1 here because _arg2 was created above and so is never
                    // null.
                    reply.writeInt(1);
                    _arg2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_releaseCamera: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    // releaseCamera has no out argument, so its reply is just the status followed
                    // by one int.
                    int _result = this.releaseCamera(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_loadFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ParcelFeatureInfo _arg1;
                    // The feature info uses the same presence flag as the Bundles: 0 gives null,
                    // and any other value lets ParcelFeatureInfo.CREATOR rebuild it from the bytes
                    // that follow.
                    if ((0 != data.readInt())) {
                        _arg1 = ParcelFeatureInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // The callback binder is read only after the optional feature info, matching
                    // the proxy's write order.
                    IFeatureCallback _arg2 = IFeatureCallback.Stub.asInterface(data.readStrongBinder());
                    this.loadFeature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_insertFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ParcelFeatureInfo _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = ParcelFeatureInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    IFeatureCallback _arg2 = IFeatureCallback.Stub.asInterface(data.readStrongBinder());
                    this.insertFeature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // createStringArrayList returns null when the proxy wrote a null list, and an
                    // empty list for an empty one.
                    List<String> _arg1 = data.createStringArrayList();
                    IFeatureCallback _arg2 = IFeatureCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeFeature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_releaseFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    IFeatureCallback _arg1 = IFeatureCallback.Stub.asInterface(data.readStrongBinder());
                    this.releaseFeature(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFeatureOrder: {
                    data.enforceInterface(DESCRIPTOR);
                    // setFeatureOrder has no database name, so the list is the first value read
                    // after the token check.
                    List<String> _arg0 = data.createStringArrayList();
                    IFeatureCallback _arg1 = IFeatureCallback.Stub.asInterface(data.readStrongBinder());
                    this.setFeatureOrder(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side that turns each method into one blocking transaction on mRemote.
         */
        public static class Proxy implements ISmile2PayService {
            /**
             * Binder of the remote service; every call goes through it, and asBinder returns it so
             * that the Proxy can be passed on across Binder.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns DESCRIPTOR without asking the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void call(int type, Map params, IGeneralCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token and before the map, matching the stub's readInt and
                    // then readHashMap.
                    _data.writeInt(type);
                    _data.writeMap(params);
                    // A null callback is written as a null binder rather than rejected, so the
                    // service side receives null.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // Flags 0 make the call two-way, so this thread blocks until the service has
                    // run the method and replied.
                    mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    // Rethrows here any exception that the service recorded in the reply, before
                    // any result is read.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void callV2(String type, Map params, IGeneralCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeMap(params);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_callV2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancel(int type, Map params, IGeneralCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // cancel writes the same int-map-callback sequence as call, under its own
                    // code.
                    _data.writeInt(type);
                    _data.writeMap(params);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelV2(String type, Map params, IGeneralCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeMap(params);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_cancelV2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void command(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the map follows the token, matching the stub's single readHashMap.
                    _data.writeMap(params);
                    mRemote.transact(Stub.TRANSACTION_command, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void detect(String zimId, Map params, IDetectCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // zimId goes before the map because the stub reads it first with readString.
                    _data.writeString(zimId);
                    _data.writeMap(params);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_detect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void verify(String zimId, Map params, IVerifyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(zimId);
                    _data.writeMap(params);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_verify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getMetaInfo(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    mRemote.transact(Stub.TRANSACTION_getMetaInfo, _data, _reply, 0);
                    _reply.readException();
                    // The String is read only after readException has passed, so a remote
                    // exception skips this read.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getBoothMetaInfo(Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null Bundle is sent as a single 0; otherwise the proxy writes 1 and then
                    // the Bundle's own contents, which the stub pairs with Bundle.CREATOR.
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getBoothMetaInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void boothInvoke(Bundle params, IBoothCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the Bundle, so the stub has to consume the flag and the Bundle
                    // before reading this binder.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_boothInvoke, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void query(int action, Map params, IQueryCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // query sends an int action rather than a String, in the same slot that call
                    // uses for its type.
                    _data.writeInt(action);
                    _data.writeMap(params);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_query, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map querySync(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    mRemote.transact(Stub.TRANSACTION_querySync, _data, _reply, 0);
                    _reply.readException();
                    // The reply map is rebuilt as a HashMap, using the Proxy's own class loader
                    // for its values.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Map querySyncV2(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    mRemote.transact(Stub.TRANSACTION_querySyncV2, _data, _reply, 0);
                    _reply.readException();
                    // Same reply layout as querySync; the two methods differ only in their
                    // transaction code.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void install(Map extInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // install sends just the map and waits for the exception status; it passes no
                    // callback.
                    _data.writeMap(extInfo);
                    mRemote.transact(Stub.TRANSACTION_install, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void register(ISmileEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback binder is the only argument, so the stub reads it straight
                    // after the token.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerOperation(Map params, ISmileEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerOperation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap getAvatarByFaceId(int faceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id is written as a single int after the token.
                    _data.writeInt(faceId);
                    mRemote.transact(Stub.TRANSACTION_getAvatarByFaceId, _data, _reply, 0);
                    _reply.readException();
                    // A flag of 0 means the implementation returned null, so null is returned
                    // without reading further.
                    if ((0 != _reply.readInt())) {
                        _result = Bitmap.CREATOR.createFromParcel(_reply);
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
            public int initCamera2(int cameraId, Map cameraExts, CameraParams cameraParams, ICameraCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only cameraId, the map and the callback go out; cameraParams is never
                    // written to the request.
                    _data.writeInt(cameraId);
                    _data.writeMap(cameraExts);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_initCamera2, _data, _reply, 0);
                    _reply.readException();
                    // The int result comes right after the exception status and before the
                    // CameraParams flag.
                    _result = _reply.readInt();
                    if ((0 != _reply.readInt())) {
                        // Fills the caller's own cameraParams object in place, so the caller must
                        // pass a non-null object to receive the values.
                        cameraParams.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Only the int is returned; the camera parameters reach the caller through the
                // object that was passed in.
                return _result;
            }

            @Override
            public int releaseCamera(int cameraId, Map cameraExts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cameraId);
                    _data.writeMap(cameraExts);
                    mRemote.transact(Stub.TRANSACTION_releaseCamera, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void loadFeature(String databaseName, ParcelFeatureInfo featureInfo, IFeatureCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(databaseName);
                    // featureInfo uses the same 1-or-0 presence flag as the Bundle arguments, so a
                    // null sends only the 0.
                    if ((featureInfo != null)) {
                        _data.writeInt(1);
                        featureInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_loadFeature, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void insertFeature(String databaseName, ParcelFeatureInfo featureInfo, IFeatureCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(databaseName);
                    if ((featureInfo != null)) {
                        _data.writeInt(1);
                        featureInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_insertFeature, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFeature(String databaseName, List<String> uidList, IFeatureCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(databaseName);
                    // writeStringList writes the length and then each string in order; a null list
                    // is sent as length -1, which the stub's createStringArrayList turns back into
                    // null.
                    _data.writeStringList(uidList);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_removeFeature, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void releaseFeature(String databaseName, IFeatureCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // releaseFeature sends only the database name and the callback.
                    _data.writeString(databaseName);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_releaseFeature, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFeatureOrder(List<String> uidList, IFeatureCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list keeps its order on the wire: entries are written first to last and
                    // read back the same way.
                    _data.writeStringList(uidList);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_setFeatureOrder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implemented both by Stub subclasses and by Proxy. Through a Proxy, any method can throw
     * RemoteException when the transaction cannot be delivered, for example after the remote
     * process has died.
     */
    void call(int type, Map params, IGeneralCallback callback) throws RemoteException;

    /**
     * The String type travels with writeString, so a null type reaches the implementation as null.
     */
    void callV2(String type, Map params, IGeneralCallback callback) throws RemoteException;

    void cancel(int type, Map params, IGeneralCallback callback) throws RemoteException;

    void cancelV2(String type, Map params, IGeneralCallback callback) throws RemoteException;

    void command(Map params) throws RemoteException;

    void detect(String zimId, Map params, IDetectCallback callback) throws RemoteException;

    void verify(String zimId, Map params, IVerifyCallback callback) throws RemoteException;

    /**
     * The result can be null, since it travels as a plain writeString and readString pair.
     */
    String getMetaInfo(Map params) throws RemoteException;

    String getBoothMetaInfo(Bundle params) throws RemoteException;

    void boothInvoke(Bundle params, IBoothCallback callback) throws RemoteException;

    void query(int action, Map params, IQueryCallback callback) throws RemoteException;

    /**
     * Returns the service's map rebuilt as a HashMap, or null when the implementation returned
     * null.
     */
    Map querySync(Map params) throws RemoteException;

    Map querySyncV2(Map params) throws RemoteException;

    void install(Map extInfo) throws RemoteException;

    void register(ISmileEventCallback callback) throws RemoteException;

    void registerOperation(Map params, ISmileEventCallback callback) throws RemoteException;

    /**
     * Returns null when the implementation returns null; on the wire this shows as a 0 flag.
     */
    Bitmap getAvatarByFaceId(int faceId) throws RemoteException;

    /**
     * cameraParams receives the values that the implementation sets on the stub's fresh copy; its
     * prior contents are never sent.
     */
    int initCamera2(int cameraId, Map cameraExts, CameraParams cameraParams, ICameraCallback callback) throws RemoteException;

    /**
     * Returns the implementation's int unchanged, written after the exception status.
     */
    int releaseCamera(int cameraId, Map cameraExts) throws RemoteException;

    void loadFeature(String databaseName, ParcelFeatureInfo featureInfo, IFeatureCallback callback) throws RemoteException;

    void insertFeature(String databaseName, ParcelFeatureInfo featureInfo, IFeatureCallback callback) throws RemoteException;

    /**
     * uidList may be null or empty; a null list arrives as null and an empty one as empty.
     */
    void removeFeature(String databaseName, List<String> uidList, IFeatureCallback callback) throws RemoteException;

    void releaseFeature(String databaseName, IFeatureCallback callback) throws RemoteException;

    /**
     * The order of uidList is kept across the call.
     */
    void setFeatureOrder(List<String> uidList, IFeatureCallback callback) throws RemoteException;
}
