package com.alipay.strings;

/**
 * The log-text helper under the name that its callers import; the members are those of com.alipay.util.StringHelper.
 */
public class StringHelper extends com.alipay.util.StringHelper {
}
