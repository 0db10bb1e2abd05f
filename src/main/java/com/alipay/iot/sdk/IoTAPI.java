package com.alipay.iot.sdk;

import android.content.Context;

/**
 * Life cycle that every API of the IoT SDK shares: APIManager initializes each with the ISV id and finalizes it on
 * deinitialize.
 */
public interface IoTAPI {
    void initialize(Context context, String isvId);

    void initialize(Context context, String isvId, InitFinishCallback callback);

    /**
     * The name differs from finalize, so it does not override Object.finalize.
     */
    void finallize();
}
