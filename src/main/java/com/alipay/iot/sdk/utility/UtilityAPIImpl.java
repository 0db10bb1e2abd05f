/*
 * Empty implementation: everything is inherited from BaseAPIImpl, and UtilityAPI declares no
 * methods.
 */
package com.alipay.iot.sdk.utility;

import com.alipay.iot.sdk.BaseAPIImpl;

public class UtilityAPIImpl extends BaseAPIImpl implements UtilityAPI {
}
