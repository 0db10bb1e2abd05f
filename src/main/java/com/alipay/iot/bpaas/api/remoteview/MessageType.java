/*
 * Lists message kinds with fixed ints, which fromValue maps back. Values 1 to 4 map to their
 * types; any other number, including 0, gives TYPE_UNKNOWN.
 */
package com.alipay.iot.bpaas.api.remoteview;

/**
 * The type of remote message.
 */
public enum MessageType {
    TYPE_UNKNOWN(0),
    TYPE_REQUEST(1),
    TYPE_RESPONSE(2),
    TYPE_EVENT(3),
    TYPE_SUBSCRIBE(4);

    public int value;

    private MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Example: fromValue(3) returns TYPE_EVENT, and fromValue(7) returns TYPE_UNKNOWN.
     */
    public static MessageType fromValue(int value) {
        switch (value) {
            case 1:
                return TYPE_REQUEST;
            case 2:
                return TYPE_RESPONSE;
            case 3:
                return TYPE_EVENT;
            case 4:
                return TYPE_SUBSCRIBE;
            default:
                return TYPE_UNKNOWN;
        }
    }
}
