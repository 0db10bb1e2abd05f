package com.alipay.iot.sdk.coll;

/**
 * Codes of a trade record: why a trade failed and over what network it went.
 */
public final class TradeDataConstants {
    private TradeDataConstants() {
    }

    public enum TradeFailType {
        /**
         * The number is what gets reported, so keep each value's number when adding or reordering
         * values.
         */
        NONE(0), NETWORK_ERROR(1), TIMEOUT(2), SERVER_ERROR(3), OTHER(4);

        private final int number;

        TradeFailType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    public enum NetworkType {
        /**
         * The number is what gets reported, so keep each value's number when adding or reordering
         * values.
         */
        UNKNOWN(0), WIFI(1), MOBILE(2), ETHERNET(3);

        private final int number;

        NetworkType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }
}
