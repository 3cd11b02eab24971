package com.tortatix.dfga.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests: digest (SHA-256) for event tokens and ids, md5 for the content checks.
 */
public final class DigestUtil {

    public static String digest(String text) {
        return hex("SHA-256", text);
    }

    public static String md5(String text) {
        return hex("MD5", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            // Text is hashed as UTF-8, so the same string gives the same digest on every device.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // %02x keeps leading zeros. Byte 0x0a gives "0a", so the output is 64 chars for
                // SHA-256 and 32 for MD5.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide both MD5 and SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
