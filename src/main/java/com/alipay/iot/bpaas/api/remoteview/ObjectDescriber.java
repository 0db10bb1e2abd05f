/*
 * Static helpers that turn objects, collections, maps and arrays into log-friendly strings,
 * compare character sequences and dotted version strings, and read a Bundle string without
 * throwing. The list and array renderers prepend a "[size=N: " header built with LogBuilder, skip
 * null elements and strip the trailing separator. The join variants do the same without the
 * header. Errors from bundle reads and version parsing are logged through BpasLog rather than
 * thrown. DATE_FORMAT is shared mutable state, so now() formats while holding its monitor.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 描述一个对象
 */
public final class ObjectDescriber {

    /**
     * SimpleDateFormat keeps internal state while formatting, so concurrent use corrupts output;
     * now() locks on this instance, and any outside caller of this public field must lock on it
     * too.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());

    /**
     * Null-safe equality of two character sequences of any CharSequence type: two nulls are equal,
     * and one null is not. Two Strings use String.equals once their lengths match; mixed types
     * compare char by char, so a StringBuilder "ab" and a String "ab" return true.
     */
    public static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int len = a.length();
        if (len != b.length()) {
            return false;
        }
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        for (int i = 0; i < len; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当前时间
     *
     * @return {@link #DATE_FORMAT} 格式化后的日期
     */
    public static String now() {
        Date now = new Date();
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(now);
        }
    }

    /**
     * Returns null when the bundle is null, the key is absent, or getString throws; a throwable is
     * logged, never propagated.
     */
    public static String getBundleString(Bundle bundle, String key) {
        String sum = null;
        if (null != bundle) {
            try {
                sum = bundle.getString(key);
            } catch (Throwable throwable) {
                BpasLog.error(throwable);
            }
        }
        return sum;
    }

    /**
     * 描述一个对象 如 "ClassName@5f586bb"
     */
    public static String describe(Object o) {
        if (null == o) {
            return "null";
        }
        // Uses hashCode(), so classes that override it show their own hash rather than an identity
        // hash; for example the String "a" gives "String@61", since its hash is 97.
        return new StringBuilder().append(o.getClass().getSimpleName()).append('@').append(Integer.toHexString(o.hashCode())).toString();
    }

    /**
     * Null elements are skipped but still counted in the size, so [a, null, b] renders as
     * "[size=3: a,b]". A null or empty collection gives "" with no brackets.
     */
    public static <T> String collectionToString(Collection<T> collection) {
        if (null == collection || collection.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(LogBuilder.newBuilder("[size=").append(collection.size()).append(": ").toString());
        for (T item : collection) {
            if (null != item) {
                sb.append(item.toString());
                sb.append(",");
            }
        }

        // 去除最后一个，
        int index;
        // The header holds no comma, so the last comma is the trailing separator when any element
        // was appended. If every element was null, nothing is removed and the result is "[size=2:
        // ]".
        if (-1 != (index = sb.lastIndexOf(","))) {
            sb.deleteCharAt(index);
        }
        return sb.append("]").toString();
    }

    /**
     * Appends item plus separator and then cuts from the last occurrence of con to the end:
     * ["a","b"] with "-" builds "a-b-" and returns "a-b". All-null input returns "". An empty con
     * leaves the string as it is.
     */
    public static <T> String joinCollection(Collection<T> collection, String con) {
        if (null == collection || collection.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (T item : collection) {
            if (null != item) {
                sb.append(item.toString());
                sb.append(con);
            }
        }

        int index;
        if (-1 != (index = sb.lastIndexOf(con))) {
            sb.delete(index, sb.length());
        }
        return sb.toString();
    }

    /**
     * Each entry is rendered by Map.Entry.toString, which for standard maps gives "[size=1: k=v]".
     */
    public static <K, V> String mapToString(Map<K, V> map) {
        if (null == map || map.isEmpty()) {
            return "";
        }
        Set<Map.Entry<K, V>> iterator = map.entrySet();
        return ObjectDescriber.collectionToString(iterator);

    }

    /**
     * Array counterpart of collectionToString, with the same null skipping, size header and
     * trailing-comma removal.
     */
    public static <T> String arrayToString(T[] arr) {
        if (null == arr || arr.length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(LogBuilder.newBuilder("[size=").append(arr.length).append(": ").toString());
        for (T item : arr) {
            if (null != item) {
                sb.append(item.toString());
                sb.append(",");
            }
        }

        // 去除最后一个，
        int index;
        if (-1 != (index = sb.lastIndexOf(","))) {
            sb.deleteCharAt(index);
        }
        return sb.append("]").toString();
    }

    /**
     * Array counterpart of joinCollection, with the same separator trimming.
     */
    public static <T> String joinArray(T[] arr, String con) {
        if (null == arr || arr.length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (T item : arr) {
            if (null != item) {
                sb.append(item.toString());
                sb.append(con);
            }
        }
        int index;
        if (-1 != (index = sb.lastIndexOf(con))) {
            sb.delete(index, sb.length());
        }
        return sb.toString();
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns 1 when suggestedVersions is higher, -1 when currVersions is higher, 0 when they are
     * equal, and -2 when either is empty or a segment fails to parse. The shorter array is padded
     * with "0", so "1.2" equals "1.2.0". For "1.10" against "1.9", the second segment gives
     * left=10 and right=9, so the result is 1.
     */
    public static int compareVersions(String suggestedVersions, String currVersions) {
        if (isEmpty(suggestedVersions) || isEmpty(currVersions)) {
            return -2;
        }

        String[] rightAgs = currVersions.split("\\.");
        String[] leftAgs = suggestedVersions.split("\\.");

        // 较短的一方补 "0" 对齐长度
        if (rightAgs.length < leftAgs.length) {
            String[] clone = new String[leftAgs.length];
            System.arraycopy(rightAgs, 0, clone, 0, rightAgs.length);
            for (int i = rightAgs.length; i < leftAgs.length; i++) {
                clone[i] = "0";
            }
            rightAgs = clone;
        } else if (rightAgs.length > leftAgs.length) {
            String[] clone = new String[rightAgs.length];
            System.arraycopy(leftAgs, 0, clone, 0, leftAgs.length);
            for (int i = leftAgs.length; i < rightAgs.length; i++) {
                clone[i] = "0";
            }
            leftAgs = clone;
        }

        long left, right;
        try {
            for (int i = 0; i < leftAgs.length; i++) {
                // Empty segments, as in "1..2", count as 0. String.split drops trailing empty
                // strings, so "1.2." compares like "1.2". A non-numeric segment such as "a" throws
                // NumberFormatException, which leads to -2.
                if (isEmpty(leftAgs[i])) {
                    leftAgs[i] = "0";
                }

                if (isEmpty(rightAgs[i])) {
                    rightAgs[i] = "0";
                }

                left = Long.parseLong(leftAgs[i]);
                right = Long.parseLong(rightAgs[i]);

                if (right < left) {
                    // 入参版本更大
                    return 1;
                } else if (right > left) {
                    // 当前版本更大
                    return -1;
                }
            }
        } catch (Throwable t) {
            BpasLog.error(t);
            // 异常情况，返回-2
            return -2;
        }
        return 0;
    }

}
