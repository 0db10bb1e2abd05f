/*
 * Holds the fields for starting a mini-program remotely and derives the launch schema from appId
 * when none is set.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.text.TextUtils;

import com.alipay.util.StringHelper;

public class RemoteViewStartAppRequest {
    public String appId;
    /**
     * 完整的小程序schema，未设置时由appId生成
     */
    public String schema;

    /**
     * 启动小程序所需的参数
     */
    public String startParams;

    public String extParams;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    /**
     * Builds and stores the schema only when it is empty and appId is not. For appId 123 it yields
     * the fixed startapp prefix, then 123, then &type=cube. Once stored, later appId changes leave
     * it unchanged until schema is set empty again.
     */
    public String getSchema() {
        if(TextUtils.isEmpty(schema)){
            if(!TextUtils.isEmpty(appId)){
                schema = LogBuilder.newBuilder("engine://platformapi/startapp?appId=").append(appId).append("&type=cube").toString();
            }
        }
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getStartParams() {
        return startParams;
    }

    public void setStartParams(String startParams) {
        this.startParams = startParams;
    }

    @Override
    public String toString() {
        // Reads the schema field directly, so it shows null rather than the schema getSchema would
        // derive.
        return StringHelper.appendAll(StringHelper.appendAll(StringHelper.appendAll(LogBuilder.newBuilder("BPaaSRemoteViewStartAppRequest{appId='"), appId, '\'', ", schema='"),
                        schema, '\'', ", startParams='"),
                        startParams, '\'', ", extParams='")
                        .append(extParams).append('\'')
                        .append('}').toString();
    }
}
