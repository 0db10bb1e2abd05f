/*
 * Inspection API with only the life cycle BaseAPIImpl gives.
 */
package com.alipay.iot.sdk.inspect;

import com.alipay.iot.sdk.BaseAPIImpl;

public class InspectAPIImpl extends BaseAPIImpl implements InspectAPI {
}
