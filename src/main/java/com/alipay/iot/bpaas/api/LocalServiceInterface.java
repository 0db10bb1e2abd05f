/*
 * Carries four calls to a service over Binder: invoking a named method with a Bundle and callback
 * id, registering a LocalServiceCallback, unregistering one, and sending a category/action command
 * with two Bundles. Proxy writes the interface token, then the arguments in a fixed order, and
 * sends one of four transaction codes. Stub.onTransact checks the token, reads the fields back in
 * the same order and calls the matching abstract method. The Parcel carries no field names, so the
 * write and read orders and the codes must stay in step. Callbacks travel as binders and are
 * rewrapped with LocalServiceCallback.Stub.asInterface on the receiving side.
 */
package com.alipay.iot.bpaas.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.service.LocalServiceCallback;

public interface LocalServiceInterface extends IInterface {

	void invokeLocalService(String method, Bundle params, String cbID)
			throws RemoteException;

	void registerListener(LocalServiceCallback callback)
			throws RemoteException;

	void unregisterListener(LocalServiceCallback callback)
			throws RemoteException;

	void command(String category, String action, Bundle inData, Bundle outData, String cbId)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			LocalServiceInterface {
		public static final String DESCRIPTOR = "com.alipay.iot.bpaas.api.LocalServiceInterface";

		/**
		 * Codes 1 to 4 are shared by Proxy and onTransact; changing one side alone routes calls to
		 * the wrong method.
		 */
		public static final int TRANSACTION_invokeLocalService = 1;
		public static final int TRANSACTION_registerListener = 2;
		public static final int TRANSACTION_unregisterListener = 3;
		public static final int TRANSACTION_command = 4;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, a binder in this process returns its local object, and
		 * anything else is wrapped in a new Proxy.
		 */
		public static LocalServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof LocalServiceInterface))) {
				return ((LocalServiceInterface) iin);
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
			String descriptor = DESCRIPTOR;
			boolean result = true;
			Bundle arg_data;
			// Every known code leaves result true; only the default branch delegates to
			// Binder.onTransact and returns its answer.
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(descriptor);
					break;
				case TRANSACTION_invokeLocalService:
					data.enforceInterface(descriptor);
					// Reads the method name, a presence int with an optional Bundle, then the
					// callback id, mirroring Proxy.invokeLocalService.
					String methodName = data.readString();
					if (data.readInt() != 0) {
						arg_data = Bundle.CREATOR.createFromParcel(data);
					} else {
						arg_data = null;
					}
					String cbID = data.readString();
					invokeLocalService(methodName, arg_data, cbID);
					reply.writeNoException();
					break;
				case TRANSACTION_registerListener: {
					data.enforceInterface(descriptor);
					// Proxy writes a null binder for a null callback, so b may be null here.
					IBinder b = data.readStrongBinder();
					LocalServiceCallback listener = LocalServiceCallback.Stub.asInterface(b);
					this.registerListener(listener);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_unregisterListener: {
					data.enforceInterface(descriptor);
					IBinder b = data.readStrongBinder();
					LocalServiceCallback listener = LocalServiceCallback.Stub.asInterface(b);
					this.unregisterListener(listener);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_command: {
					data.enforceInterface(descriptor);
					String category = data.readString();
					String action = data.readString();
					// Two separate presence flags precede inData and outData, each read only when
					// nonzero. Nothing is written back into reply for outData, so changes the
					// implementation makes to it stay in this process.
					Bundle inData = null;
					if (data.readInt() != 0) {
						inData = Bundle.CREATOR.createFromParcel(data);
					}
					Bundle outData = null;
					if (data.readInt() != 0) {
						outData = Bundle.CREATOR.createFromParcel(data);
					}
					String cbId = data.readString();
					this.command(category, action, inData, outData, cbId);
					reply.writeNoException();
					break;
				}
				default:
					result = super.onTransact(code, data, reply, flags);
					break;
			}
			return result;
		}

		public static class Proxy implements LocalServiceInterface {
			/**
			 * The remote binder that every proxy call transacts on; asBinder also returns it.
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
			public void invokeLocalService(String method, Bundle inParams, String cbId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(method);

					// Writes flag 1 and then the Bundle's contents, or flag 0 alone for null;
					// onTransact reads the int first to know which case applies.
					if (inParams != null) {
						_data.writeInt(1);
						inParams.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(cbId);

					mRemote.transact(Stub.TRANSACTION_invokeLocalService, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerListener(LocalServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The callback is sent as its binder so the service can call back into this
					// process through it.
					_data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterListener(LocalServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void command(String category, String action, Bundle extInfo, Bundle resultInfo, String cbId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(category);
					_data.writeString(action);
					if (extInfo != null) {
						_data.writeInt(1);
						extInfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// resultInfo goes out the same way as extInfo, as input only; the reply
					// carries no Bundle back.
					if (resultInfo != null) {
						_data.writeInt(1);
						resultInfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(cbId);
					// Flags 0 makes this a blocking two-way call, which lets readException report
					// a remote failure to the caller.
					mRemote.transact(Stub.TRANSACTION_command, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
