/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. See RemoteRocketEngine for what it does.
 */
package com.alipay.iot.iotiny.cl;

public interface ICLViewCallback {
    void onLaunchStatusChanged(long time, String appId, int code, int subCode, String msg);

    void onStageChanged(int stage);
}
