/*
 * Hands back a query's result map, or an error code and message.
 */
package com.alipay.zoloz.smile2pay;

import java.util.Map;

/**
 * Answer of ZolozImpl.query.
 */
public interface QueryCallback {
    void onError(int code, String msg);

    void onQuery(Map result);
}
