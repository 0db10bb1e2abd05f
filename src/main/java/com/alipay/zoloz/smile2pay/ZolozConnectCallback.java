package com.alipay.zoloz.smile2pay;

import android.content.ComponentName;

/**
 * Told on the main thread when the smile service connects or disconnects.
 */
public interface ZolozConnectCallback {
    /**
     * connected is false on disconnect; name identifies the service component either way.
     */
    void onConnect(boolean connected, ComponentName name);
}
