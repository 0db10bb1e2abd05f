package com.alipay.iot.sdk.biorost;

import com.alipay.android.iot.iotsdk.transport.bifrost.api.Bifrost;
import com.alipay.android.iot.iotsdk.transport.bifrost.api.BifrostHostInfo;
import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.biorost.mqtt.MqttSubscribeService;
import com.google.protobuf.MessageLite;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The lite SDK's side of the Bifrost transport: activation of its RPC and MQTT connections, RPC proxies for service
 * interfaces (protobuf request in, protobuf response out) and MQTT topics of this device.
 */
public class IoTBioManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final IoTBioManager sInstance = new IoTBioManager();

    private IoTBioManager() {
    }

    public static IoTBioManager getInstance() {
        return sInstance;
    }

    public boolean activeLiteRpc(BifrostHostInfo rpcHost) {
        // Each connect gets a new app-info callback. The result is whatever Bifrost returns.
        return Bifrost.connectRpc(rpcHost, new BioRpcConfig.BioAppInfoCallbackImpl());
    }

    public boolean activeLiteMqtt(BifrostHostInfo mqttHost) {
        return Bifrost.connectMqtt(mqttHost, new BioRpcConfig.BioAppInfoCallbackImpl());
    }

    /**
     * A topic of this device: the format gets the product key and the device id, e.g. "%s/%s/resdeliver/notify".
     */
    public String deviceTopic(String topicFormat) {
        // The product key fills the first %s and the device id the second. For example, key "pk1"
        // and id "d9" turn "%s/%s/resdeliver/notify" into "pk1/d9/resdeliver/notify". A format
        // with more placeholders than that throws.
        return String.format(topicFormat, APIManager.getInstance().getDeviceAPI().getProductKey(),
            APIManager.getInstance().getDeviceAPI().getDeviceId());
    }

    public void subscribeMqttMsg(String topicFormat, MqttSubscribeService.ResDeliverNotifyCallback callback) {
        Bifrost.subscribe(deviceTopic(topicFormat), callback);
    }

    /**
     * A proxy whose calls go to the gateway as operation "interface.method", with the request's bytes; the answer is
     * parsed as the method's return type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(final Class<T> service) {
        // Each proxy has its own header map. It is read at every call, and setRequestHeaders
        // writes into it.
        final Map<String, String> headers = new HashMap<String, String>();
        // The proxy also implements RpcHeaders so that setRequestHeaders can reach the map by
        // casting. RpcHeaders must be visible through the service's class loader.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service, RpcHeaders.class},
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // headers() returns the live map, so writes made through it reach every later
                    // call.
                    if (method.getDeclaringClass() == RpcHeaders.class) {
                        return headers;
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        // toString, hashCode and equals run on the header map and are never sent
                        // to the gateway.
                        return method.invoke(headers, args);
                    }
                    // Every service method must take a protobuf message as its first argument. A
                    // method with no arguments gets a null args array and throws.
                    byte[] request = ((MessageLite) args[0]).toByteArray();
                    // The operation is the interface name plus the method name. For example,
                    // FooService.query is sent as "com.x.FooService.query". The headers are
                    // copied, so later changes do not touch this call.
                    byte[] response = Bifrost.rpcCall(service.getName() + "." + method.getName(), request,
                        new HashMap<String, String>(headers));
                    // The return type needs a static parseFrom(byte[]), as protobuf messages have.
                    // A null response gives null without any parsing.
                    return response == null ? null
                        : method.getReturnType().getMethod("parseFrom", byte[].class).invoke(null, (Object) response);
                }
            });
    }

    /**
     * Sets the routing headers that every later call of the proxy carries.
     */
    public void setRequestHeaders(String sofaRouter, String workspace, String productKey, Object rpcProxy) {
        // rpcProxy must come from getRpcProxy, or the cast fails.
        Map<String, String> headers = ((RpcHeaders) rpcProxy).headers();
        // Each key replaces the value set by an earlier call.
        headers.put("sofaRouter", sofaRouter);
        headers.put("workspace", workspace);
        headers.put("productKey", productKey);
    }

    private interface RpcHeaders {
        Map<String, String> headers();
    }
}
