package com.alipay.zoloz.smile2pay.internal;

import com.alipay.zoloz.smile2pay.detect.DetectCallback;

import java.util.Map;

/**
 * The last detect marked only_detect_entry, which ZolozImpl replays after a reconnect.
 */
public class LastDetectEntity {
    public String zimId;
    public Map<String, Object> params;
    public DetectCallback detectCallback;

    @Override
    public String toString() {
        // params and detectCallback print through their own toString, so a large params map makes
        // this a long string.
        return "LastDetectEntity{zimId='" + zimId + "', params=" + params + ", detectCallback=" + detectCallback + '}';
    }
}
