/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. See RemoteRocketEngine for what it does.
 */
package com.alipay.iot.iotiny.cl.callback;

public interface ICLCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, int subCode, String subMsg);
}
