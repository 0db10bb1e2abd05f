/*
 * Stand-in for the iotiny rendering engine that the BPaaS service app hosts and the remote-view API drives, which
 * can't be had here. See RemoteRocketEngine for what it does.
 */
package com.alipay.iot.iotiny.cl.base.render;

public enum CLRenderMode {
    surface, texture
}
