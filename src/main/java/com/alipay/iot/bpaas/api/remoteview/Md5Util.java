/*
 * Computes MD5 digests of a stream or a file, reading 8192 bytes at a time, and renders them as
 * lowercase hex. On any failure both digest methods return ZERO_HASH instead of throwing.
 */
package com.alipay.iot.bpaas.api.remoteview;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final String ZERO_HASH = "0000000000000000";

    /**
     * The stream is read to its end but not closed, so closing it is left to the caller.
     */
    public static String digestStream(InputStream inputStream) {
        try {
            byte[] buffer = new byte[8192];
            int count;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((count = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, count);
            }
            return toHex(md.digest());
        } catch (Throwable tr) {
            tr.printStackTrace();
            return ZERO_HASH;
        }
    }

    /**
     * The file stream is closed in the finally block whether hashing succeeds or fails.
     */
    public static String digestFile(String filePath) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int count;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((count = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, count);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ZERO_HASH;
    }

    public static String toHex(byte[] bytes) {
        final StringBuilder dest = new StringBuilder(bytes.length * 2);
        for (int index = 0; index < bytes.length; index++) {
            byte byteValue = bytes[index];
            // Masking before the unsigned shift keeps sign bits out. For byte 0xA7 (-89), (0xA7 &
            // 0xf0) >>> 4 gives 10, which maps to 'a', and 0xA7 & 0x0f gives 7, which maps to '7',
            // so the output is "a7". An empty array gives "".
            dest.append(HEX_DIGITS[(byteValue & 0xf0) >>> 4]);
            dest.append(HEX_DIGITS[byteValue & 0x0f]);
        }
        return dest.toString();
    }
}
