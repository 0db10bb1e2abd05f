/*
 * Outcome of an IPC call: success with a value, or failure with a code and a message.
 */
package com.alipay.iot.bpaas.api.remoteview;

public class IpcResult<T> {
    public boolean success;
    public int code;
    public String message;
    public T value;
}
