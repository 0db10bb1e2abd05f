/*
 * Stand-in for the Bifrost transport (the RPC gateway and the MQTT broker that the lite IoT SDK connects to), which
 * can't be had here. It works in process: an RPC goes to the RpcGateway that an example or test sets in the server's
 * place, published messages are kept per topic, and deliver() pushes a message to the topic's subscriber as a broker
 * would. Nothing is sent over a network.
 */
package com.alipay.android.iot.iotsdk.transport.bifrost.api;

import com.alipay.mobile.common.rpc.RpcException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Bifrost {

    /**
     * The server side of the RPC: answers an operation's request bytes.
     */
    public interface RpcGateway {
        byte[] call(String operationType, byte[] request, Map<String, String> headers);
    }

    public interface MessageListener {
        void onMessage(String topic, byte[] payload);
    }

    private static volatile RpcGateway sGateway;
    private static volatile BifrostHostInfo sRpcHost;
    private static volatile BifrostHostInfo sMqttHost;
    private static final Map<String, MessageListener> sSubscribers = new ConcurrentHashMap<String, MessageListener>();
    private static final Map<String, List<byte[]>> sPublished = new ConcurrentHashMap<String, List<byte[]>>();

    private Bifrost() {
    }

    public static void setRpcGateway(RpcGateway gateway) {
        sGateway = gateway;
    }

    public static boolean connectRpc(BifrostHostInfo host, BifrostAppInfoCallback appInfo) {
        sRpcHost = host;
        return host != null;
    }

    public static byte[] rpcCall(String operationType, byte[] request, Map<String, String> headers) {
        RpcGateway gateway = sGateway;
        if (sRpcHost == null || gateway == null) {
            throw new RpcException("no RPC gateway for " + operationType);
        }
        return gateway.call(operationType, request, headers);
    }

    public static boolean connectMqtt(BifrostHostInfo host, BifrostAppInfoCallback appInfo) {
        sMqttHost = host;
        return host != null;
    }

    public static boolean subscribe(String topic, MessageListener listener) {
        if (sMqttHost == null) {
            return false;
        }
        sSubscribers.put(topic, listener);
        return true;
    }

    public static boolean publish(String topic, byte[] payload, int qos) {
        if (sMqttHost == null) {
            return false;
        }
        List<byte[]> messages = sPublished.get(topic);
        if (messages == null) {
            messages = new ArrayList<byte[]>();
            sPublished.put(topic, messages);
        }
        synchronized (messages) {
            messages.add(payload);
        }
        return true;
    }

    /**
     * The payloads published to topic so far, oldest first.
     */
    public static List<byte[]> published(String topic) {
        List<byte[]> messages = sPublished.get(topic);
        if (messages == null) {
            return new ArrayList<byte[]>();
        }
        synchronized (messages) {
            return new ArrayList<byte[]>(messages);
        }
    }

    /**
     * Pushes a message to the subscriber of topic; false when nobody subscribed.
     */
    public static boolean deliver(String topic, byte[] payload) {
        MessageListener listener = sSubscribers.get(topic);
        if (listener == null) {
            return false;
        }
        listener.onMessage(topic, payload);
        return true;
    }
}
