package com.alipay.zoloz.smile2pay.event;

/**
 * A merchant's listener for the smile and operation events that the service pushes.
 */
public interface SmileEventCallback {
    /**
     * The event may be null. An exception thrown here is logged and does not stop the other
     * listeners.
     */
    void onEvent(SmileEvent event);
}
