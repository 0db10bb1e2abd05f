/*
 * Stand-in for the RPC library's exception (com.alipay.mobile.common.rpc), which can't be had here: an unchecked
 * exception with a message.
 */
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    public RpcException(String message) {
        super(message);
    }
}
