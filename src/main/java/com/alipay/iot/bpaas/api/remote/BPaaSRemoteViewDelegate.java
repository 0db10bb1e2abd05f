/*
 * Wraps one CLRemoteRocketView and turns its integer results into booleans, where 0 means success.
 * A RemoteViewDispatcher, if set, is tied into the flow: startApp starts its render timeout, a
 * successful AppShow event starts its resume timeout while a successful AppHide cancels it, and a
 * failed show or hide event is reported to it as a render error. destroy unregisters the delegate
 * from RemoteViewRegistry, releases the dispatcher and then destroys the view. The dispatcher has
 * to be set before startApp, or no render timeout is armed.
 */
package com.alipay.iot.bpaas.api.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alipay.iot.bpaas.api.remoteview.BpasLog;
import com.alipay.iot.bpaas.api.remoteview.LogBuilder;
import com.alipay.iot.bpaas.api.remoteview.RemoteViewDispatcher;
import com.alipay.iot.bpaas.api.remoteview.RemoteViewRegistry;
import com.alipay.iot.bpaas.api.remoteview.RemoteViewStartAppRequest;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.iotiny.cl.ICLRocket;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocketView;

public class BPaaSRemoteViewDelegate {

    public CLRemoteRocketView remoteView;
    /**
     * Written only by startApp, and true only when the last start call that reached the view got 0
     * back.
     */
    public boolean started = false;
    public RemoteViewDispatcher remoteViewCallbackWrapper;
    public final String logTag;

    /**
     * 小应用显示
     */

    public static final String EVENT_APP_SHOW = "AppShow";

    /**
     * 小应用隐藏
     */
    public static final String EVENT_APP_HIDE = "AppHide";

    public BPaaSRemoteViewDelegate(CLRemoteRocketView remoteView) {
        this.remoteView = remoteView;
        // The rocket id is read at once, so a null view throws NullPointerException here; putting
        // the id in the tag keeps log lines of different views apart.
        logTag = BPaaSRemoteViewDelegate.class.getSimpleName()
                + "("
                + this.remoteView.getRemoteRocketId()
                + ")";
    }

    /**
     * Returns true only when the view exists, reports itself legal and its destroy returns 0; the
     * registry entry and the dispatcher are cleared in every case.
     */
    public boolean destroy() {
        BpasLog.info(logTag, "destroy");
        RemoteViewRegistry.getInstance().removeDelegate(this);
        if (remoteViewCallbackWrapper != null) {
            remoteViewCallbackWrapper.release();
            remoteViewCallbackWrapper = null;
        }
        boolean destroyStatus = false;
        if (remoteView != null && remoteView.isLegal()) {
            destroyStatus = remoteView.destroy() == 0;
        }
        return destroyStatus;
    }

    public boolean fireEvent(String eventName, String paramsJson) {
        BpasLog.info(logTag, "fireEvent eventName:" + eventName + ",paramsJson:" + paramsJson);
        boolean fireEventStatus = false;
        if (remoteView == null || !remoteView.isLegal()) {
            BpasLog.error(logTag, "RemoteView is wrong");
        } else {
            //是否需要开启代理
            boolean openProxy = false;
            // The dispatcher's resumed state is read before the event is fired, and the show and
            // hide handling below runs only when it was resumed.
            if (remoteViewCallbackWrapper != null) {
                openProxy = remoteViewCallbackWrapper.isResumed();
            }
            int result = remoteView.fireEvent(eventName, paramsJson);
            if (result == 0) {
                fireEventStatus = true;
            }
            // Example: with a resumed dispatcher, fireEvent("AppShow", json) getting 0 arms the
            // resume timeout and returns true; getting 5 reports ECODE_REMOTE_VIEW_ERROR with
            // rocket error 5 and returns false. Event names other than show and hide only affect
            // the return value.
            if (openProxy && TextUtils.equals(EVENT_APP_SHOW, eventName)) {
                if (fireEventStatus) {
                    if (remoteViewCallbackWrapper != null) {
                        remoteViewCallbackWrapper.startResumeTimeout();
                    }
                } else {
                    if (remoteViewCallbackWrapper != null) {
                        remoteViewCallbackWrapper.onRemoveViewRenderError(
                                BPaaSResponse.ECODE_REMOTE_VIEW_ERROR, result,
                                "fireEvent fail");
                    }
                }
            }
            if (openProxy && TextUtils.equals(EVENT_APP_HIDE, eventName)) {
                if (fireEventStatus) {
                    if (remoteViewCallbackWrapper != null) {
                        remoteViewCallbackWrapper.cancelResumeTimeout();
                    }
                } else if (remoteViewCallbackWrapper != null) {
                    remoteViewCallbackWrapper.onRemoveViewRenderError(
                            BPaaSResponse.ECODE_REMOTE_VIEW_ERROR, result,
                            "fireEvent fail");
                }
            }
        }
        return fireEventStatus;
    }

    /**
     * The cast requires the concrete view object to be a View; otherwise it throws
     * ClassCastException.
     */
    public View getView() {
        return remoteView != null ? (View) remoteView : null;
    }

    /**
     * 给小程序发送消息。
     */
    public boolean postMessageToLocal(String eventName, Bundle bundle) {
        BpasLog.info(logTag, "postMessageToLocal eventName:" + eventName + ",bundle:" + bundle);
        boolean postStatus = false;
        // Returns false without posting when the view is missing or not legal.
        if (remoteView != null && remoteView.isLegal()) {
            postStatus = remoteView.postMessage(eventName, bundle) == 0;
        }
        return postStatus;
    }

    public void setRemoteViewCallbackWrapper(RemoteViewDispatcher remoteViewCallbackWrapper) {
        this.remoteViewCallbackWrapper = remoteViewCallbackWrapper;
    }

    /**
     * 启动小程序imp调用此方法开始渲染小程序
     */
    public boolean startApp(RemoteViewStartAppRequest request) {
        BpasLog.info(logTag, "startApp request:" + request);
        boolean startAppStatus = false;
        // The request must not be null, and at least one of appId and schema must be non-empty;
        // when both are empty the method returns false and leaves started as it was.
        if (TextUtils.isEmpty(request.getAppId()) && TextUtils.isEmpty(request.getSchema())) {
            BpasLog.info(logTag, "no appId or schema set");
            return startAppStatus;
        }
        if (remoteView != null) {
            //开始加载
            ICLRocket.StartAppRequest appRequest = new ICLRocket.StartAppRequest();
            appRequest.appId = request.getAppId();
            appRequest.scheme = request.getSchema();
            appRequest.startParamsJsonStr = request.getStartParams();
            appRequest.extParamsJsonStr = request.getExtParams();
            int result = remoteView.startApp(appRequest);
            // The render timeout is armed whether or not the view accepted the start.
            if (remoteViewCallbackWrapper != null) {
                //启动渲染超时
                remoteViewCallbackWrapper.startRenderTimeout();
            }
            if (result == 0) {
                startAppStatus = true;
            }
        } else {
            BpasLog.error(logTag, "RemoteView is wrong");
        }
        started = startAppStatus;
        BpasLog.info(logTag, LogBuilder.newBuilder("startApp end result:")
                .append(started).toString());
        return started;
    }
}
