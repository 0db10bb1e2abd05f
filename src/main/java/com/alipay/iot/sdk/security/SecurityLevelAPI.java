package com.alipay.iot.sdk.security;

import com.alipay.iot.api.pojo.TSInfo;
import com.alipay.iot.sdk.IoTAPI;

/**
 * The device's security levels as the IoT service app judges them.
 */
public interface SecurityLevelAPI extends IoTAPI {
    /**
     * The service sends the ordinal of one of these.
     */
    enum SECURITY_STATUS {
        /**
         * The service sends an ordinal, so 0 is STATUS_UNKNOWN; keep this order.
         */
        STATUS_UNKNOWN, STATUS_SECURE, STATUS_INSECURE
    }

    interface SecurityLevelChangedNotify {
        /**
         * Carries no level; read the new ones through the is...Security getters.
         */
        void onChange();
    }

    SECURITY_STATUS isPhysicalSecurity();

    SECURITY_STATUS isSoftwareSecurity();

    SECURITY_STATUS isRuntimeSecurity();

    TSInfo getCurrentTSInfo();

    void registerSecurityLevelChangedNotify(SecurityLevelChangedNotify callback);
}
