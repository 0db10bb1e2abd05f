/*
 * Runs an ad content component by turning each start or stop into a TransactionRequest sent
 * through the given api. It keeps the root view that a start supplied so that getView can hand it
 * out. start checks the callback, the stage and the view before it sends a request, and stop sends
 * one with no callback. release empties the kept view and drops it on the main thread, which is
 * why the component holds a main-looper handler.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.HashMap;
import java.util.Map;

public class AdContentComponent extends Component {
    public static final String TARGET_VIEW = "targetView";
    public static final String STAGE_KEY = "stage";
    public static final String STAGE_START = "start";
    public static final String STAGE_RESUME = "resume";
    public static final String STAGE_PAUSE = "pause";
    public static final String STAGE_DESTROY = "destory";

    public Map<String, Object> params = new HashMap<>();
    public BpaasApi api;
    public ViewGroup targetView;
    public final Handler handler = new Handler(Looper.getMainLooper());


    public AdContentComponent(BpaasApi api, Map<String, Object> params) {
        this.api = api;
        if (params != null) {
            this.params.putAll(params);
        }
    }

    @Override
    public void start(String appId, String serviceCode, Map<String, Object> params, BPaaSCallback bPaaSCallback) {
        // A null callback throws instead of answering, because every error path in start reports
        // through the callback.
        if (bPaaSCallback == null) {
            throw new RuntimeException("缺失参数BoothCallback。");
        }

        // params must not be null here, and the stage is cast to String, so a value of another
        // type throws ClassCastException.
        final String stage = (String) params.get(STAGE_KEY);
        // A start takes its target view; another stage keeps the started one unless it names one.
        if (params.get(TARGET_VIEW) != null || STAGE_START.equals(stage)) {
            this.targetView = (ViewGroup) params.get(TARGET_VIEW);
        }

        // This check comes after the view update, so a call with an empty stage still replaces the
        // kept view when it passes a target view.
        if (TextUtils.isEmpty(stage)) {
            respondError(1000, BPaaSResponse.ECODE_PARAMS_ERROR, "缺失运行阶段参数。(E69003)", bPaaSCallback);
            return;
        }

        // Example: a "start" with no targetView first sets targetView to null above, then reaches
        // this branch and answers with a params error.
        if (targetView == null && STAGE_START.equals(stage)) {
            respondError(1000, BPaaSResponse.ECODE_PARAMS_ERROR, "缺失参数bootRootView。(E69003)", bPaaSCallback);
            return;
        }

        if (STAGE_START.equals(stage)) {
            TaskExecutor.getInstance().cancelTransaction("");
        }

        // Every stage other than start, including unknown ones, reaches the request with its
        // params unchanged.
        new TransactionRequest(api, appId, serviceCode, params, bPaaSCallback).doTransaction();
    }

    @Override
    public synchronized ViewGroup getView() {
        return targetView;
    }

    @Override
    public void stop(String appId, String serviceCode, Map<String, Object> params) {
        // With null or empty params the cancel is skipped, but a request is still sent with those
        // params.
        if (params != null && params.size() > 0) {
            String state = (String) params.get(STAGE_KEY);
            if (STAGE_DESTROY.equals(state)) {
                TaskExecutor.getInstance().cancelTransaction("");
            }
        }
        new TransactionRequest(api, appId, serviceCode, params, null).doTransaction();
    }

    @Override
    public synchronized void release() {
        final AdContentComponent usingComponent = this;
        // The clearing is posted, so targetView stays set until the main queue reaches it, and
        // getView called before then still returns the old view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (usingComponent.targetView != null) {
                    usingComponent.targetView.removeAllViews();
                    usingComponent.targetView = null;
                }
            }
        });
    }

    /**
     * The error travels in the result bundle as subCode and subMsg, while the response itself
     * carries the success code, so callers must read the bundle to see the failure.
     */
    private void respondError(int code, String subCode, String subMsg, BPaaSCallback callback) {
        Bundle result = new Bundle();
        result.putString("subCode", subCode);
        result.putString("subMsg", subMsg);
        BPaaSResponse bPaaSResponse = new BPaaSResponse(BPaaSResponse.RESULT_CODE_SUCCESS, BPaaSResponse.ECODE_SUCCESS, "成功(E00000)", result, null);
        if (callback != null) {
            callback.onResponse(bPaaSResponse);
        }
    }
}
