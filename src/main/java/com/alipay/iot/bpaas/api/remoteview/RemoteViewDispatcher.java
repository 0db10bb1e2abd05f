/*
 * Sits between the remote view machinery and a RemoteViewCallback, forwarding every event and
 * adding two 5-second timeouts. The cube launch callback and the rocket listener built in the
 * constructor route into this object's own callback methods. Those methods log each event and pass
 * it on while renderCallback is set. A main-looper Handler carries both timeouts. A successful
 * launch or a disconnect cancels the render timeout, and a rocketResume message from script
 * cancels the resume timeout. release() drops pending timeouts and detaches renderCallback.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.iot.bpaas.api.remote.RemoteViewCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.iotiny.cl.ICLViewCallback;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocket;

import org.json.JSONObject;

// 注册RemoteView的回调及状态监听
// 处理超时逻辑
public class RemoteViewDispatcher implements RemoteViewCallback {
    public static final String TAG = "o0";
    public static final int MSG_RENDER_TIMEOUT = 1;
    public static final int MSG_RESUME_TIMEOUT = 2;
    public final static int TIMEOUT_MS = 5000;

    public final static String EVENT_POST_NOTIFICATION = "postNotification";
    public final static String ACTION_SEND_MESSAGE = "sendMessageToRemote";
    public final static String ACTION_ROCKET_RESUME = "rocketResume";
    public final static String KEY_JS_EVENT = "jsEvent";
    public final static String KEY_JS_NAME = "jsName";
    public final static String KEY_JS_PARAMS = "jsParams";

    /**
     * Target of every forwarded event; release() sets it to null, and after that events are only
     * logged.
     */
    public RemoteViewCallback renderCallback;
    public ICLViewCallback cubeCallback;
    public CLRemoteRocket.IRemoteRocketListener rocketListener;

    public Handler handler = null;

    /**
     * Volatile so that isResumed() sees the latest write; in this class only renderReady writes
     * it, always to true.
     */
    public volatile boolean resumed = false;

    public RemoteViewDispatcher(RemoteViewCallback callback) {
        renderCallback = callback;

        cubeCallback = new ICLViewCallback() {
            @Override
            public void onLaunchStatusChanged(long identify, String appId, int code, int subCode,
                                              String msg) {
                BpasLog.info(TAG, "CubeViewCallback identify:" + identify + ",appId:" + appId
                        + ",code:" + code + ",subCode:" + subCode + ",msg:" + msg);

                // Only code 0 with subCode 0 counts as a launch success; any other pair is only
                // logged and leaves the render timeout to fire.
                if (code == 0 && subCode == 0) {
                    // 启动成功
                    renderReady();
                }
            }

            @Override
            public void onStageChanged(int code) {
                BpasLog.info(TAG, "onStageChanged code:" + code);
            }
        };

        rocketListener = new CLRemoteRocket.IRemoteRocketListener() {
            @Override
            public void onRocketCreated(String identify) {
                onRemoteViewCreated(identify);
            }

            @Override
            public void onRocketServiceDisconnected() {
                onRocketViewDisconnected();
            }

            @Override
            public void receiveMessage(String eventName, Bundle bundle) {
                onReceiveMessage(eventName, bundle);
            }
        };

        // Bound to the main looper, so timeout handling runs on the main thread whichever thread
        // started the timer.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_RENDER_TIMEOUT: {
                        BpasLog.info(TAG, "render timeout");
                        // The timeout message has already been delivered, so the removeMessages
                        // inside renderFailed only clears any other render timeouts still queued.
                        renderFailed();
                        break;
                    }
                    case MSG_RESUME_TIMEOUT: {
                        BpasLog.info(TAG, "resume timeout");
                        onRemoveViewRenderError(BPaaSResponse.ECODE_REMOTE_VIEW_ERROR, 0, "resume timeout");
                        break;
                    }
                }
            }
        };
    }

    /**
     * Clears the resume timeout only for eventName jsEvent, jsName sendMessageToRemote and
     * jsParams such as {"action":"rocketResume"}. Missing or malformed params throw inside the try
     * and are logged, and the timeout stays pending.
     */
    private void handleJsEvent(String eventName, Bundle bundle) {
        if (TextUtils.equals(eventName, KEY_JS_EVENT)) {
            String name = bundle.getString(KEY_JS_NAME);
            if (TextUtils.equals(name, ACTION_SEND_MESSAGE)) {
                try {
                    String params = bundle.getString(KEY_JS_PARAMS);
                    JSONObject object = new JSONObject(params);
                    String action = object.getString("action");
                    if (TextUtils.equals(action, ACTION_ROCKET_RESUME)) {
                        clearResumeTimeout();
                    }
                } catch (Exception e) {
                    BpasLog.debug(TAG, e);
                }
            }
        }
    }

    public ICLViewCallback getCubeCallback() {
        return cubeCallback;
    }

    public CLRemoteRocket.IRemoteRocketListener getRocketListener() {
        return rocketListener;
    }

    /**
     * The render timeout is removed before success is reported, so a success is never followed by
     * a timeout failure from the same timer.
     */
    private void renderReady() {
        resumed = true;
        handler.removeMessages(MSG_RENDER_TIMEOUT);
        onRemoteViewRender(true);
    }

    /**
     * Also runs on disconnect, where removing the pending timeout prevents a second failure report
     * five seconds later.
     */
    private void renderFailed() {
        handler.removeMessages(MSG_RENDER_TIMEOUT);
        onRemoteViewRender(false);
    }

    /**
     * Pending timeouts are removed first so that none fires after detaching; the listener objects
     * stay usable but only log.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(MSG_RENDER_TIMEOUT);
            handler.removeMessages(MSG_RESUME_TIMEOUT);
        }
        renderCallback = null;
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Each call queues another message, and one removeMessages call clears all of them.
     */
    public void startRenderTimeout() {
        handler.sendEmptyMessageDelayed(MSG_RENDER_TIMEOUT, TIMEOUT_MS);
    }

    /**
     * Has the same effect as clearResumeTimeout.
     */
    public void cancelResumeTimeout() {
        handler.removeMessages(MSG_RESUME_TIMEOUT);
    }

    public void startResumeTimeout() {
        handler.sendEmptyMessageDelayed(MSG_RESUME_TIMEOUT, TIMEOUT_MS);
    }

    public void clearResumeTimeout() {
        handler.removeMessages(MSG_RESUME_TIMEOUT);
    }

    @Override
    public RenderMode getRenderMode() {
        if (renderCallback != null) {
            return renderCallback.getRenderMode();
        }
        // With no callback attached, the mode falls back to texture.
        return RenderMode.texture;
    }

    @Override
    public void onRocketViewDisconnected() {
        BpasLog.info(TAG, "onRocketViewDisconnected");
        // renderFailed runs before forwarding, so the callback sees onRemoteViewRender(false)
        // before onRocketViewDisconnected.
        renderFailed();
        if (renderCallback != null) {
            renderCallback.onRocketViewDisconnected();
        }
    }

    @Override
    public void onRemoteViewCreated(String identify) {
        BpasLog.info(TAG, "onRemoteViewCreated:" + identify);
        if (renderCallback != null) {
            renderCallback.onRemoteViewCreated(identify);
        }
    }

    @Override
    public void onRemoteViewRender(boolean success) {
        BpasLog.info(TAG, "onRemoteViewRender:" + success);
        if (renderCallback != null) {
            renderCallback.onRemoteViewRender(success);
        }
    }

    @Override
    public void onReceiveMessage(String eventName, Bundle bundle) {
        BpasLog.info(TAG, "receiveMessage eventName:" + eventName + ",bundle:"
                + BundleUtils.bundleToMap(bundle));
        // Runs before forwarding, so the resume timeout is cleared even when no callback is
        // attached.
        handleJsEvent(eventName, bundle);
        if (renderCallback != null) {
            renderCallback.onReceiveMessage(eventName, bundle);
        }
    }

    @Override
    public void onRemoveViewRenderError(String code, int subCode, String msg) {
        BpasLog.info(TAG, "onRemoveViewRenderError code:"
                + code + ",subCode:" + subCode + ",subMsg:" + msg);
        if (renderCallback != null) {
            renderCallback.onRemoveViewRenderError(code, subCode, msg);
        }
    }
}
