/*
 * Helpers that start log text. newBuilder delegates to StringHelper.build, and joinStrings appends
 * five strings in order, writing each null one as null.
 */
package com.alipay.iot.bpaas.api.remoteview;

import com.alipay.util.StringHelper;

public class LogBuilder {
    public static StringBuilder newBuilder(String text) {
        return StringHelper.build(text);
    }

    public static StringBuilder joinStrings(String first, String second, String third, String fourth,
                                            String fifth) {
        StringBuilder builder = new StringBuilder();
        builder.append(first).append(second).append(third).append(fourth).append(fifth);
        return builder;
    }
}
