/*
 * Stand-in for the MQTT transport library's received message, which can't be had here: the parsed message.
 */
package com.alipay.android.iot.iotsdk.transport.mqtt.api;

public class MqttReceivedMessageInfo<T> {
    private final T message;

    public MqttReceivedMessageInfo(T message) {
        this.message = message;
    }

    public T getMessage() {
        return message;
    }
}
