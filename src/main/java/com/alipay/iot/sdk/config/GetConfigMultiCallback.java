/*
 * Answers ConfigAPI.getValuePrecisely with a success flag and a list of config records.
 */
package com.alipay.iot.sdk.config;

import com.alipay.iot.api.pojo.ConfigRecord;

import java.util.List;

public interface GetConfigMultiCallback {
    void onConfigComeMulti(boolean success, List<ConfigRecord> configs);
}
