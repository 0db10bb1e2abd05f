/*
 * Stand-in for the network library's sign request (see SecurityManager): the content to sign.
 */
package com.alipay.mobile.common.netsdkextdependapi.security;

public class SignRequest {
    public String content;
}
