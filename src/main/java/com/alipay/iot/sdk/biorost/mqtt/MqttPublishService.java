/*
 * Publishes messages to this device's MQTT topics. It builds the topic from a format through
 * IoTBioManager, logs the topic and router, then hands the builder's payload bytes and QoS to
 * Bifrost.publish.
 */
package com.alipay.iot.sdk.biorost.mqtt;

import com.alipay.android.iot.iotsdk.transport.bifrost.api.Bifrost;
import com.alipay.android.iot.iotsdk.transport.mqtt.api.MqttPublishInfoBuilder;
import com.alipay.iot.sdk.biorost.IoTBioManager;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;

/**
 * Publishes this device's protobuf messages to its MQTT topics.
 */
public class MqttPublishService {
    private static final MqttPublishService sInstance = new MqttPublishService();

    public static MqttPublishService getInstance() {
        return sInstance;
    }

    /**
     * Same publish, with the result thrown away.
     */
    public void publicMessage(String topicFormat, String sofaRouter, MqttPublishInfoBuilder builder) {
        publicMessageWithResult(topicFormat, sofaRouter, builder);
    }

    /**
     * Boolean.TRUE when the message went out.
     */
    public Object publicMessageWithResult(String topicFormat, String sofaRouter, MqttPublishInfoBuilder builder) {
        // The format is filled with the product key and then the device id, so it needs two %s
        // placeholders.
        String topic = IoTBioManager.getInstance().deviceTopic(topicFormat);
        AlipayIoTLogger.d("MqttPublishService", "publish to " + topic + " sofaRouter=" + sofaRouter);
        // Returns whatever Bifrost.publish gives back, unchanged.
        return Bifrost.publish(topic, builder.getPayload().toByteArray(), builder.getQos());
    }
}
