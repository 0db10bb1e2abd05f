/*
 * Declares the device security service interface: request signing, edge risk scoring, policy value
 * lookup, a generic custom security function, and face-data signing and encryption. Each call is
 * tagged with the lowest service version that supports it, and SecCustomFunResult carries the code
 * and message of a custom function call.
 */
package com.alipay.iot.sdk.security;

import com.alipay.iot.sdk.IoTAPI;
import com.alipay.iot.sdk.internal.annotation.IoTTargetApi;

import java.util.Map;

/**
 * 安全相关<br>
 * 提供安全中心相关接口
 */
public interface SecurityAPI extends IoTAPI {

    public final static String UA_PICTURE_DETECT = "picture_detect";
    public final static String UA_TEXT_DETECT = "text_detect";

    /**
     * Plain holder for a custom function reply; getSecCustomFunc in SecurityAPIImpl fills it from
     * the IPC response and leaves code 0 and message null when no response arrives.
     */
    public class SecCustomFunResult {
        public int code;
        public String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * 设备验签<br>
     */
    @IoTTargetApi(minServiceVersion = "2.1.1")
    String securitySign(String param);

    /**
     * 获取edge风控结果
     */
    @IoTTargetApi(minServiceVersion = "2.6.0")
    EdgeRiskResult getRiskResult(final String uaName, final Map<String, String> properties);

    /**
     * 获取端上安全策略值
     */
    @IoTTargetApi(minServiceVersion = "3.2.1")
    int getSecValue(final int secKey);

    /**
     * 通用安全自定义函数接口
     */
    @IoTTargetApi(minServiceVersion = "3.2.1")
    SecurityAPI.SecCustomFunResult getSecCustomFunc(int funcId, String keyId, int keyVersion, int attrLen);

    /**
     * The face calls share the 3.2.1 minimum; SecurityAPIImpl also checks the reported IoT SDK
     * version and returns null below it.
     */
    @IoTTargetApi(minServiceVersion = "3.2.1")
    String faceSign(final byte[] source);

    @IoTTargetApi(minServiceVersion = "3.2.1")
    String faceEncrypt(final byte[] source);

    @IoTTargetApi(minServiceVersion = "3.2.1")
    String getFaceKID();

    @IoTTargetApi(minServiceVersion = "3.2.1")
    byte[] faceBlockEncrypt(final byte[] source);

}
