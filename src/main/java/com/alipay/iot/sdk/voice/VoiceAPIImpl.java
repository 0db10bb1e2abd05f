/*
 * Empty implementation: everything is inherited from BaseAPIImpl, and VoiceAPI declares no
 * methods.
 */
package com.alipay.iot.sdk.voice;

import com.alipay.iot.sdk.BaseAPIImpl;

public class VoiceAPIImpl extends BaseAPIImpl implements VoiceAPI {
}
