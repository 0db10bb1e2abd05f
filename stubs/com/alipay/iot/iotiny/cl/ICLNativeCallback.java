/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. See RemoteRocketEngine for what it does.
 */
package com.alipay.iot.iotiny.cl;

public interface ICLNativeCallback {
    /**
     * An app package that the engine asked the host for.
     */
    class Pkg {
    }
}
