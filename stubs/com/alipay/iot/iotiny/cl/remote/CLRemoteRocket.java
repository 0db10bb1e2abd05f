/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. See RemoteRocketEngine for what it does.
 */
package com.alipay.iot.iotiny.cl.remote;

import android.os.Bundle;

public interface CLRemoteRocket {
    interface IRemoteRocketListener {
        void onRocketCreated(String rocketId);

        void onRocketServiceDisconnected();

        void receiveMessage(String eventName, Bundle bundle);
    }
}
