package com.alipay.zoloz.smile2pay;

import java.util.Map;

/**
 * Answer of ZolozImpl.getMetaInfo: the merchant's meta info, or null with {subCode, subMsg}.
 */
public interface MetaInfoCallback {
    /**
     * Read errInfo only when metaInfo is null; otherwise it carries nothing.
     */
    void onMetaInfo(String metaInfo, Map<String, Object> errInfo);
}
