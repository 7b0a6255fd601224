/*
 * Computes the MD5 of a string's UTF-8 bytes as lowercase hex.
 */
package com.callator.smart360.util;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class Md5Util {

    /**
     * @return 32位小写十六进制MD5串，参数为null或计算失败时返回null
     */
    public static String getMD5Str(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                // High nibble then low nibble, masked to drop sign extension, so byte -1 gives
                // "ff" and the 16 digest bytes always yield 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
