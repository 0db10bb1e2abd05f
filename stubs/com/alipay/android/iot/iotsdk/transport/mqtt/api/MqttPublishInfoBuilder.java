/*
 * Stand-in for the MQTT transport library's publish description, which can't be had here: a protobuf payload and a QoS.
 */
package com.alipay.android.iot.iotsdk.transport.mqtt.api;

import com.google.protobuf.MessageLite;

public class MqttPublishInfoBuilder<T extends MessageLite> {
    private T payload;
    private int qos;

    public MqttPublishInfoBuilder<T> setPayload(T payload) {
        this.payload = payload;
        return this;
    }

    public MqttPublishInfoBuilder<T> setQos(int qos) {
        this.qos = qos;
        return this;
    }

    public T getPayload() {
        return payload;
    }

    public int getQos() {
        return qos;
    }
}
