/*
 * Adapts Bifrost's raw byte listener into typed resource-delivery callbacks. Each payload is
 * parsed as a ResDeliverNotification and wrapped in MqttReceivedMessageInfo before the subclass
 * sees it.
 */
package com.alipay.iot.sdk.biorost.mqtt;

import com.alipay.android.iot.iotsdk.transport.bifrost.api.Bifrost;
import com.alipay.android.iot.iotsdk.transport.mqtt.api.MqttReceivedMessageInfo;
import com.alipay.android.iot.iotsdk.transport.schema.ResDeliverNotify;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;

/**
 * Listeners of the messages this device subscribed to over MQTT.
 */
public class MqttSubscribeService {

    /**
     * Hears the resource-delivery notices; a payload that doesn't parse is dropped.
     */
    public abstract static class ResDeliverNotifyCallback implements Bifrost.MessageListener {
        public abstract void onReceivedMessage(MqttReceivedMessageInfo<ResDeliverNotify.ResDeliverNotification> info);

        @Override
        public void onMessage(String topic, byte[] payload) {
            // The catch also surrounds the subclass's onReceivedMessage. An exception thrown there
            // is logged and swallowed just like a parse failure, so it never reaches Bifrost.
            try {
                onReceivedMessage(new MqttReceivedMessageInfo<ResDeliverNotify.ResDeliverNotification>(
                    ResDeliverNotify.ResDeliverNotification.parseFrom(payload)));
            } catch (Exception e) {
                AlipayIoTLogger.e("MqttSubscribeService", "drop message on " + topic, e);
            }
        }
    }
}
