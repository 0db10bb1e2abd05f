package com.alipay.zoloz.smile2pay.feature;

import com.alipay.zoloz.smile2pay.verify.VerifyCallback;

/**
 * A caller's callback for the feature store; onEvent hears the progress events that the service sends.
 */
public abstract class FeatureCallback extends VerifyCallback {
    /**
     * Does nothing by default. Override it to follow progress events by code and message.
     */
    public void onEvent(int event, String msg) {
    }
}
