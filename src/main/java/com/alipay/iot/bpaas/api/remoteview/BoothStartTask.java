/*
 * Runs on the main thread to build the BpaasBoothView for one start, giving it the component's
 * api, the app and scene, the params and a BoothResponseCallback bound to this task. It replaces
 * whatever the root view holds with the booth view and attaches a BoothDisconnectListener. Both
 * callbacks read this task's fields to find the component, the root view and the caller's
 * callback.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.content.Context;
import android.view.ViewGroup;

import com.alipay.iot.app.booth.module.BpaasBoothView;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;

import java.util.Map;

public class BoothStartTask implements Runnable {

    public final ViewGroup viewGroup;
    public final String appId;
    public final String sceneName;
    public final Map params;
    public final BPaaSCallback callback;
    public final BoothComponent boothComponent;


    public BoothStartTask(BoothComponent boothComponent, final ViewGroup viewGroup, String appId, String sceneName, Map params,
                          final BPaaSCallback callback) {
        this.boothComponent = boothComponent;
        this.viewGroup = viewGroup;
        this.appId = appId;
        this.sceneName = sceneName;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The booth view is built with the root view's context, so it shares its parent's context.
        Context context = viewGroup.getContext();
        BpaasBoothView bpaasBoothView = new BpaasBoothView(context, BoothComponent.getApi(boothComponent), appId, sceneName, params, new BoothResponseCallback(this));
        if (viewGroup != null) {
            // Any leftover children are removed first, so the booth view becomes the only child.
            viewGroup.removeAllViews();
            // The booth view fills the root view, with params of its own.
            viewGroup.addView(bpaasBoothView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bpaasBoothView.requestLayout();
        }
        // The listener is attached after the view is added, so a disconnect clears the same root
        // view.
        bpaasBoothView.setBpaasBoothViewListener(new BoothDisconnectListener(this));
    }
}
