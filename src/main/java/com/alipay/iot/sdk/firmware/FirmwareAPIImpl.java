/*
 * Firmware API carrying only the life cycle it inherits from BaseAPIImpl.
 */
package com.alipay.iot.sdk.firmware;

import com.alipay.iot.sdk.BaseAPIImpl;

public class FirmwareAPIImpl extends BaseAPIImpl implements FirmwareAPI {
}
