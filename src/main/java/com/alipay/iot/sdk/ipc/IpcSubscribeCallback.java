package com.alipay.iot.sdk.ipc;

import com.google.protobuf.GeneratedMessageV3;

/**
 * Hears the messages pushed on a subscribed topic; msg is null when it could not be parsed.
 */
public interface IpcSubscribeCallback {
    void onRecvSubscribeIpcMsg(String topic, GeneratedMessageV3 msg);
}
