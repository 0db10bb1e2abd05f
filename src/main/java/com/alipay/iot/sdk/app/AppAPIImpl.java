/*
 * App API made of BaseAPIImpl's inherited life cycle and nothing more.
 */
package com.alipay.iot.sdk.app;

import com.alipay.iot.sdk.BaseAPIImpl;

public class AppAPIImpl extends BaseAPIImpl implements AppAPI {
}
