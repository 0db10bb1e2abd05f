/*
 * Shows a booth view inside a root view that the caller supplies. start checks the root view, a
 * booting flag and whether the root already has children, then sets booting and posts a
 * BoothStartTask to the main thread. The task's BoothResponseCallback later clears booting and, on
 * failure, the views. stop posts to the front of the main queue to clear booting and empty the
 * root. The static helpers let the task and its listeners reach the api, clear views and set
 * booting.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.util.Map;

public class BoothComponent extends Component {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public BpaasApi api;
    /**
     * Set on the caller's thread in start, and cleared on the main thread by stop or by the
     * response callback.
     */
    public boolean booting = false;

    public BoothComponent(BpaasApi api, Map<String, Object> params) {
        this.api = api;
    }

    public static BpaasApi getApi(BoothComponent component) {
        return component.api;
    }

    public static void clearViewsOf(BoothComponent component, ViewGroup rootView) {
        component.clearViews(rootView);
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setBooting(BoothComponent component, boolean booting) {
        component.booting = booting;
        return booting;
    }

    @Override
    public void start(String appId, String sceneName, final Map<String, Object> params, BPaaSCallback bPaaSCallback) {
        if (bPaaSCallback == null) {
            throw new RuntimeException("缺失参数BoothCallback。");
        }

        //1 param check
        final ViewGroup bootRootView = (ViewGroup) params.get(BPaaSApi.KEY_EXT_BOOTH_ROOT_VIEW);
        // params must not be null here, because the root view is read from it before any check.
        if (bootRootView == null) {
            respondError(1000, BPaaSResponse.ECODE_PARAMS_ERROR, "缺失参数bootRootView。(E69003)", bPaaSCallback);
            return;
        }
        //2 booting check
        if (booting) {
            respondError(1000, BPaaSResponse.ECODE_SERVICE_NOT_FINISH, "组件调用异常，禁止重复调用(E69004)", bPaaSCallback);
            return;
        }
        //3 running check
        if (bootRootView.getChildCount() > 0) {
            respondError(1000, BPaaSResponse.ECODE_SERVICE_NOT_FINISH, "组件运行中，禁止重复调用(E69004)", bPaaSCallback);
            return;
        }
        //4 start booting
        booting = true;
        // The task goes to the back of the main queue so any pending clearViews posts run first
        // and can't empty the new view.
        mainHandler.post(new BoothStartTask(this, bootRootView, appId, sceneName, params, bPaaSCallback));
    }

    @Override
    public ViewGroup getView() {
        // Returns null because the booth view lives in the root view passed to start, not in this
        // component.
        return null;
    }

    @Override
    public void stop(String appId, String sceneName, final Map<String, Object> params) {
        // Posting at the front of the queue lets this clear run ahead of any clearViews or
        // BoothStartTask already waiting on the main thread.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                booting = false;
                if (params != null) {
                    ViewGroup rootView = (ViewGroup) params.get(BPaaSApi.KEY_EXT_BOOTH_ROOT_VIEW);
                    if (rootView != null) {
                        rootView.removeAllViews();
                    }
                }
            }
        });
    }

    @Override
    public void release() {

    }

    /**
     * The failure travels in the bundle as subCode and subMsg, while the response itself carries
     * the success code.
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

    /**
     * The removal is posted, so it runs after work already queued on the main thread.
     */
    private void clearViews(final ViewGroup rootView) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    rootView.removeAllViews();
                }
            });
        }
    }
}
