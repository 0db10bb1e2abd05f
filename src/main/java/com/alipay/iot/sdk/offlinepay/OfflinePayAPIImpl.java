/*
 * Empty implementation: everything is inherited from BaseAPIImpl, and OfflinePayAPI declares no
 * methods.
 */
package com.alipay.iot.sdk.offlinepay;

import com.alipay.iot.sdk.BaseAPIImpl;

public class OfflinePayAPIImpl extends BaseAPIImpl implements OfflinePayAPI {
}
