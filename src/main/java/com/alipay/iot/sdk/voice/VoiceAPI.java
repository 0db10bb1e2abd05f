package com.alipay.iot.sdk.voice;

import com.alipay.iot.sdk.IoTAPI;

/**
 * Voice broadcasts of the device, through the IoT service app.
 */
public interface VoiceAPI extends IoTAPI {
}
