/*
 * Empty implementation: everything is inherited from BaseAPIImpl, and PaymentAPI declares no
 * methods.
 */
package com.alipay.iot.sdk.payment;

import com.alipay.iot.sdk.BaseAPIImpl;

public class PaymentAPIImpl extends BaseAPIImpl implements PaymentAPI {
}
