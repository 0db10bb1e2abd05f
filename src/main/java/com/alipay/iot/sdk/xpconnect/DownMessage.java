package com.alipay.iot.sdk.xpconnect;

/**
 * A message sent down to the device: its method, body and the whole message in Base64.
 */
public class DownMessage {
    /**
     * Plain holder with no constructor; every field starts null until something assigns it.
     */
    public String method;
    public String body;
    public String evertything;
}
