package com.alipay.iot.sdk.coll;

import com.alipay.iot.sdk.IoTAPI;

import java.util.Map;

/**
 * Reports of the app's own events to the device's collection service.
 */
public interface CollectionAPI extends IoTAPI {
    /**
     * The kind of a record; the number goes to the native collector.
     */
    enum BizType {
        /**
         * The collector receives getNumber(), not the ordinal, so existing numbers must stay as
         * they are.
         */
        COMMON(0), BEHAVIOR(1);

        private final int number;

        BizType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    void report(String category, String key, Pair... params);

    void report(String category, String key, Map<String, String> params);
}
