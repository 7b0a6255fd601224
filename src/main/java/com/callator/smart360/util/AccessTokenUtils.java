/*
 * Builds the pieces of an access token: a random nonce, a UTC creation timestamp and a Base64
 * SHA-1 digest. doPasswordDigest joins nonce, created and key in exactly that order, so a caller
 * must pass the same nonce and created strings it sends alongside the digest.
 */
package com.callator.smart360.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 接口访问令牌（WS-Security UsernameToken方式）：
 * privateKey = Base64(SHA-1(nonce + created + key))
 */
public class AccessTokenUtils {
    private static final String NONCE_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom mRandom = new SecureRandom();

    public static String generateNonceStr(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each character is drawn uniformly from the 62 letters and digits; len 0 yields an
            // empty string.
            sb.append(NONCE_CHARS.charAt(mRandom.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * @return UTC时间，格式 yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static String getCreated(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this the formatter would use the device time zone while the literal Z still
        // claims UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String doPasswordDigest(String nonce, String created, String key) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // Null parts become empty strings, so a null nonce hashes the same as an empty one.
        String src = (nonce == null ? "" : nonce) + (created == null ? "" : created)
                + (key == null ? "" : key);
        byte[] digest = sha1.digest(src.getBytes("UTF-8"));
        // SHA-1 gives 20 bytes, which NO_WRAP encodes as one 28-character line with no trailing
        // newline.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
