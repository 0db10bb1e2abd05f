/*
 * App configuration API with only the life cycle BaseAPIImpl gives.
 */
package com.alipay.iot.sdk.appconfig;

import com.alipay.iot.sdk.BaseAPIImpl;

public class AppConfigAPIImpl extends BaseAPIImpl implements AppConfigAPI {
}
