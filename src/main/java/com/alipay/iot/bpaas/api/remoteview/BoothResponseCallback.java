/*
 * Receives the booth view's response, clears the component's booting flag so another start can
 * run, empties the root view unless the response succeeded, and then hands the response on to the
 * caller's callback.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

public class BoothResponseCallback implements BPaaSCallback {

    public final BoothStartTask boothStartTask;

    public BoothResponseCallback(BoothStartTask boothRunnable) {
        this.boothStartTask = boothRunnable;
    }

    @Override
    public void onResponse(BPaaSResponse response) {
        BoothComponent.setBooting(boothStartTask.boothComponent, false);
        boolean success = false;
        // Success needs both the success result code and a true "success" boolean in the result
        // bundle; a missing key reads as false.
        if (BPaaSResponse.RESULT_CODE_SUCCESS == response.getCode()) {
            Bundle result = response.getResult();
            if (result.getBoolean("success")) {
                success = true;
            }
        }
        if (!success) {
            BoothComponent.clearViewsOf(boothStartTask.boothComponent, boothStartTask.viewGroup);
        }
        // The response is forwarded after the clear is posted, so by the time the caller sees a
        // failure the removal is already queued.
        if (boothStartTask.callback != null) {
            boothStartTask.callback.onResponse(response);
        }
    }

    @Override
    public void onEvent(String eventCode, String eventId, Bundle params) {

    }
}
