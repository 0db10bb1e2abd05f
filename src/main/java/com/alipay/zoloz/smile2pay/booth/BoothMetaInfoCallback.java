package com.alipay.zoloz.smile2pay.booth;

import java.util.Map;

/**
 * Answer of ZolozImpl.getBoothMetaInfo: the booth's meta info as JSON (sn, bizTid, appName, appVersion) or an error.
 */
public interface BoothMetaInfoCallback {
    void error(int code, String msg);

    /**
     * metaInfo is a JSON string; parse it to read sn, bizTid and the rest.
     */
    void metaInfo(String metaInfo, Map<String, Object> extInfo);
}
