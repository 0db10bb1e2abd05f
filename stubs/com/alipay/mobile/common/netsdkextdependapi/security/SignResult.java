/*
 * Stand-in for the network library's sign result (see SecurityManager): the signature and whether it was made.
 */
package com.alipay.mobile.common.netsdkextdependapi.security;

public class SignResult {
    public String sign;
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
