package com.alipay.iot.sdk.ipc;

import com.alipay.iot.sdk.IoTAPI;
import com.google.protobuf.GeneratedMessageV3;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls to the IoT service app by topic, with protobuf messages both ways, and subscriptions to what it pushes.
 */
public interface IpcClientAPI extends IoTAPI {
    /**
     * Sends requestMsg on topic name and parses the reply as rspClz; null when nothing came back.
     */
    <T extends GeneratedMessageV3> T IpcCallWithPb(String name, GeneratedMessageV3 requestMsg, Class<T> rspClz)
        throws NoSuchMethodException, InvocationTargetException, IllegalAccessException;

    <T extends GeneratedMessageV3> T NanoIpcCallWithPb(String name, GeneratedMessageV3 requestMsg, Class<T> rspClz,
                                                        int timeoutMs)
        throws NoSuchMethodException, InvocationTargetException, IllegalAccessException;

    /**
     * Pushed messages are parsed as rspClz. One that does not parse reaches the callback as null.
     */
    boolean SubscribeIpcMsg(String topic, IpcSubscribeCallback callback, Class<? extends GeneratedMessageV3> rspClz);

    void UnsubscribeIpcMsg(String topic);
}
