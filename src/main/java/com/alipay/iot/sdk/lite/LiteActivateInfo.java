package com.alipay.iot.sdk.lite;

import com.alipay.android.iot.iotsdk.transport.bifrost.api.BifrostHostInfo;

/**
 * What the lite transport is activated with: the RPC gateway and the MQTT broker to connect to, or that the lite
 * transport is active already.
 */
public class LiteActivateInfo {
    /**
     * All three fields are final and set only in the constructor. Both hosts are stored as given,
     * null included.
     */
    private final boolean liteActiveEnabled;
    private final BifrostHostInfo bifrostActivateInfo;
    private final BifrostHostInfo mqttActivateInfo;

    public LiteActivateInfo(boolean liteActiveEnabled, BifrostHostInfo bifrostActivateInfo,
                            BifrostHostInfo mqttActivateInfo) {
        this.liteActiveEnabled = liteActiveEnabled;
        this.bifrostActivateInfo = bifrostActivateInfo;
        this.mqttActivateInfo = mqttActivateInfo;
    }

    public boolean isLiteActiveEnabled() {
        return liteActiveEnabled;
    }

    public BifrostHostInfo getBifrostActivateInfo() {
        return bifrostActivateInfo;
    }

    public BifrostHostInfo getMqttActivateInfo() {
        return mqttActivateInfo;
    }
}
