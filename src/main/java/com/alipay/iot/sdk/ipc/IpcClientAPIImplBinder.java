/*
 * Carries protobuf request/reply calls and topic subscriptions over Binder: requests are
 * serialized to bytes, sent through the IGeneralInterface held by the APIManager singleton, and
 * replies are parsed back with the response class's static parseFrom(byte[]). The public binder*
 * helpers do the raw byte exchange, and the protobuf-level methods wrap them. No interface is
 * cached; each call fetches it again, and a missing interface makes that call return null or false
 * instead of throwing. Subscription callbacks are Binder stubs, so the remote service can call
 * them from another process.
 */
package com.alipay.iot.sdk.ipc;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.service.general.IGeneralInterface;
import com.alipay.iot.service.general.IpcSubscribeCallbackInternalBinder;
import com.google.protobuf.GeneratedMessageV3;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IpcClientAPIImplBinder implements IpcClientAPI {
    private final static String TAG = "IpcClientAPIImplBinder";

    @Override
    public void initialize(Context context, String appId) {
    }

    @Override
    public void initialize(Context context, String appId, InitFinishCallback callback) {
        initialize(context, appId);
        if (callback != null) {
            callback.initFinished(true);
        }
    }

    @Override
    public void finallize() {
    }

    /**
     * Serializes the request, sends it through binderRpcCall and rebuilds the reply with
     * parseFrom(byte[]); a missing interface, remote failure, null reply or parse error all end as
     * null.
     */
    @Override
    public <T extends GeneratedMessageV3> T IpcCallWithPb(String name, GeneratedMessageV3 requestMsg, Class<T> rspClz) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        try {
            byte[] reqBytes = null;
            if (requestMsg != null) {
                reqBytes = requestMsg.toByteArray();
            }
            byte[] rspBytes = binderRpcCall(name, reqBytes);
            if (rspBytes != null && rspClz != null) {
                Method method = rspClz.getMethod("parseFrom", new Class[]{byte[].class});
                GeneratedMessageV3 rspMsg = (GeneratedMessageV3) method.invoke(rspClz, rspBytes);
                return rspClz.cast(rspMsg);
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public <T extends GeneratedMessageV3> T NanoIpcCallWithPb(String name, GeneratedMessageV3 requestMsg, Class<T> rspClz, int timeout) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException{
        try {
            byte[] reqBytes = null;
            if (requestMsg != null) {
                reqBytes = requestMsg.toByteArray();
            }
            byte[] rspBytes = binderNanoIpcCall(name, reqBytes, timeout);
            if (rspBytes != null) {
                Method method = rspClz.getMethod("parseFrom", new Class[]{byte[].class});
                GeneratedMessageV3 rspMsg = (GeneratedMessageV3) method.invoke(rspClz, rspBytes);
                return rspClz.cast(rspMsg);
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public boolean SubscribeIpcMsg(String topic, IpcSubscribeCallback callback, Class<? extends GeneratedMessageV3> rspClz) {
        if (topic == null || topic.isEmpty() || callback == null || rspClz == null) {
            return false;
        }
        boolean ret = false;
        try {
            // The Stub lets the remote service call this callback across processes; it captures
            // callback and rspClz, and passes null to the caller when the payload is null or fails
            // to parse.
            ret = binderSubscribeIpcMsg(topic, new IpcSubscribeCallbackInternalBinder.Stub() {
                @Override
                public void onRecvSubscribeIpcMsg(String topic, byte[] rspBytes) {
                    GeneratedMessageV3 rspMsg = null;
                    if (rspBytes != null) {
                        try {
                            Method method = rspClz.getMethod("parseFrom", new Class[]{byte[].class});
                            rspMsg = (GeneratedMessageV3) method.invoke(rspClz, rspBytes);
                        } catch (Exception e) {
                        }
                    }
                    if (callback != null) {
                        callback.onRecvSubscribeIpcMsg(topic, rspMsg);
                    }
                }
            });
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    @Override
    public void UnsubscribeIpcMsg(String topic) {
        binderUnsubscribeIpcMsg(topic);
    }

    /**
     * Asks the remote interface up to five times whether the common IPC Binder path is supported,
     * sleeping 300 ms after each false and stopping at the first true; five falses cost about 1.5
     * s. A missing interface or any exception, an interrupted sleep included, gives false.
     */
    public boolean isCommonIPCBinderSupport() {
        // Fetched on every call, so each call sees whatever interface APIManager holds at that
        // moment.
        IGeneralInterface generalInterface = APIManager.getInstance().getGeneralInterface();
        Log.d(TAG, "generalInterface got ? " + (generalInterface != null));
        if (generalInterface == null) {
            return false;
        }
        boolean ret = false;
        try {
            for (int i = 0; i < 5; ++i) {
                ret = generalInterface.isCommonIPCBinderSupport();
                if (!ret) {
                   Thread.sleep(300);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            return false;
        }
        Log.d(TAG, "isCommonIPCBinderSupport ? " + ret);
        return ret;
    }

    /**
     * Returns the raw reply bytes, or null when no interface is available or the remote call
     * throws RemoteException; other runtime exceptions are not caught here, and IpcCallWithPb
     * turns them into null.
     */
    public byte[] binderRpcCall(String leafId, byte[] message) {
        Log.d(TAG, "binderRpcCall name " + leafId);
        IGeneralInterface generalInterface = APIManager.getInstance().getGeneralInterface();
        if (generalInterface == null) {
            return null;
        }
        byte[] ret = null;
        try {
            ret = generalInterface.binderRpcCall(leafId, message);
            Log.d(TAG, "binderRpcCall ret size " + (ret == null ? 0 : ret.length));
        } catch (RemoteException e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same contract as binderRpcCall, with timeout forwarded unchanged to the remote call.
     */
    public byte[] binderNanoIpcCall(String name, byte[] requestMsg, int timeout) {
        Log.d(TAG, "binderNanoIpcCall name " + name);
        IGeneralInterface generalInterface = APIManager.getInstance().getGeneralInterface();
        if (generalInterface == null) {
            return null;
        }
        byte[] ret = null;
        try {
            ret = generalInterface.binderNanoIpcCall(name, requestMsg, timeout);
            Log.d(TAG, "binderNanoIpcCall ret size " + (ret == null ? 0 : ret.length));
        } catch (RemoteException e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Registers the Binder callback for the topic; gives false when the interface is missing or
     * the remote call fails, and otherwise whatever the service returns.
     */
    public boolean binderSubscribeIpcMsg(String topic, IpcSubscribeCallbackInternalBinder callback) {
        Log.d(TAG, "binderSubscribeIpcMsg topic " + topic);
        IGeneralInterface generalInterface = APIManager.getInstance().getGeneralInterface();
        if (generalInterface == null) {
            return false;
        }
        boolean ret ;
        try {
            ret = generalInterface.binderSubscribeIpcMsg(topic, callback);
            Log.d(TAG, "binderSubscribeIpcMsg ret " + ret);
        } catch (RemoteException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The result is not reported back: a missing interface ends the call silently and a
     * RemoteException is only printed, so the caller cannot tell whether the topic was
     * unsubscribed.
     */
    public void binderUnsubscribeIpcMsg(String topic) {
        Log.d(TAG, "binderUnsubscribeIpcMsg topic " + topic);
        IGeneralInterface generalInterface = APIManager.getInstance().getGeneralInterface();
        if (generalInterface == null) {
            return;
        }
        try {
            generalInterface.binderUnsubscribeIpcMsg(topic);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
