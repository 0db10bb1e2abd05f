/*
 * Sends protobuf requests through native methods and turns the replies back into messages of a
 * class the caller names. Each call serializes the request, or passes null when there is none,
 * hands the bytes to a native call, and rebuilds the reply by reflectively invoking that class's
 * static parseFrom(byte[]). A subscription wraps the caller's callback in a byte-level callback
 * that parses each pushed payload the same way. The class keeps no state, and isIpcConnected tests
 * the link by polling a serial-number request.
 */
package com.alipay.iot.sdk.ipc;

import android.content.Context;
import android.util.Log;

import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.iot.service.proto.GetSn;
import com.google.protobuf.GeneratedMessageV3;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IpcClientAPIImpl implements IpcClientAPI {
    private static final String TAG = "IpcClientAPIImpl";

    @Override
    public void initialize(Context context, String appId) {
    }

    /**
     * Runs the two-argument initialize, which does nothing, and then reports success synchronously
     * on the caller's thread.
     */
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

    @Override
    public <T extends GeneratedMessageV3> T IpcCallWithPb(String name, GeneratedMessageV3 requestMsg, Class<T> rspClz) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException  {
        try {
            byte[] reqBytes = null;
            if (requestMsg != null) {
                reqBytes = requestMsg.toByteArray();
            }
            byte[] rspBytes = nativeRpcCall(name, reqBytes);
            // A null reply or a null response class yields null instead of a parsed message.
            if (rspBytes != null && rspClz != null) {
                // parseFrom(byte[]) is the static factory of generated protobuf classes, so the
                // class object passed as receiver below is ignored by the invocation.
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
    public <T extends GeneratedMessageV3> T NanoIpcCallWithPb(String name, GeneratedMessageV3 requestMsg, Class<T> rspClz, int timeout) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException  {
        try {
            byte[] reqBytes = null;
            if (requestMsg != null) {
                reqBytes = requestMsg.toByteArray();
            }
            byte[] rspBytes = nativeNanoIpcCall(name, reqBytes, timeout);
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
        // Bad arguments are rejected before any native call, so false here means nothing was
        // subscribed.
        if (topic == null || topic.isEmpty() || callback == null || rspClz == null) {
            return false;
        }
        boolean ret = false;
        try {
            ret = nativeSubscribeIpcMsg(topic, new IpcSubscribeCallbackInternal() {
                // Runs once for each pushed message; a payload that is null or fails to parse
                // still reaches the caller's callback, as a null message.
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
            ret =  false;
        }
        return ret;
    }

    @Override
    public void UnsubscribeIpcMsg(String topic) {
        nativeUnsubscribeIpcMsg(topic);
    }

    /**
     * Requests the serial number up to five times and sleeps 300 ms after each null reply, so a
     * dead link returns false after about 1.5 s of sleeping. IpcCallWithPb swallows its own
     * errors, so this catch mostly sees an interrupted sleep, which ends the probe with false.
     */
    public boolean isIpcConnected() {
      for (int i = 0; i < 5; ++i) {
          try {
              GetSn.XDeviceManagerGetSnResp rspMsg = IpcCallWithPb("xdevice_manager_get_sn", null, GetSn.XDeviceManagerGetSnResp.class);
              if (rspMsg != null) {
                Log.d(TAG, "IpcCallWithPb got sn " + rspMsg.getRv());
                Log.d(TAG, "isIpcConnected true");
                return true;
              }
              Thread.sleep(300);
          } catch (Exception e) {
              e.printStackTrace();
              return false;
          }
      }
      return false;
    }

    /**
     * The byte-level callback handed to nativeSubscribeIpcMsg, which calls it with the topic and
     * the raw payload.
     */
    static interface IpcSubscribeCallbackInternal {
        public void onRecvSubscribeIpcMsg(String topic, byte[] rspMsg);
    }

    private native boolean nativeSubscribeIpcMsg(String topic, IpcSubscribeCallbackInternal callback);
    private native void nativeUnsubscribeIpcMsg(String topic);
    private native byte[] nativeRpcCall(String leafId, byte[] message);
    private native byte[] nativeNanoIpcCall(String leafId, byte[] message, int timeout);
}
