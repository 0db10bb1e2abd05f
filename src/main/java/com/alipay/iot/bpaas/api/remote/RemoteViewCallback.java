package com.alipay.iot.bpaas.api.remote;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.remoteview.RenderMode;

/**
 * onRemoveViewRenderError gets a BPaaSResponse error code plus the raw rocket result, such as a
 * non-zero fireEvent return.
 */
public interface RemoteViewCallback {

    /**
     * 渲染的模式
     */
    RenderMode getRenderMode();

    /**
     * RemoteView连接断开的回调
     */
    void onRocketViewDisconnected();

    /**
     * RemoteView创建事件的回调
     */

    void onRemoteViewCreated(String rocketId);

    /**
     * 当小程序onRender之后会回调此方法
     *
     * @param success 是否成功
     */
    void onRemoteViewRender(boolean success);

    /**
     * RenderError回调
     *
     * @param errorCode   错误码
     * @param rocketError 错误码
     */
    void onRemoveViewRenderError(String errorCode, int rocketError, String errorMessage);

    /**
     * 小程序通过postMessage发给imp端的消息
     */
    void onReceiveMessage(String eventName, Bundle bundle);
}
