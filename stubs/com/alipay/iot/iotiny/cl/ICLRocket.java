/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. See RemoteRocketEngine for what it does.
 */
package com.alipay.iot.iotiny.cl;

public interface ICLRocket {
    /**
     * What a remote view starts: an app id, its scheme and the start and extra parameters as JSON.
     */
    class StartAppRequest {
        public String appId;
        public String scheme;
        public String startParamsJsonStr;
        public String extParamsJsonStr;
    }
}
