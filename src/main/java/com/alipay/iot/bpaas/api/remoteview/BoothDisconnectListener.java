/*
 * Empties the booth root view when the booth view reports that it has disconnected, by posting a
 * clear through the BoothComponent that started it.
 */
package com.alipay.iot.bpaas.api.remoteview;

import com.alipay.iot.app.booth.module.BpaasBoothViewListener;

public class BoothDisconnectListener implements BpaasBoothViewListener {
    public final BoothStartTask boothStartTask;

    public BoothDisconnectListener(BoothStartTask boothStartTask) {
        this.boothStartTask = boothStartTask;
    }

    @Override
    public void onDisconnected() {
        BoothComponent.clearViewsOf(boothStartTask.boothComponent, boothStartTask.viewGroup);
    }
}
