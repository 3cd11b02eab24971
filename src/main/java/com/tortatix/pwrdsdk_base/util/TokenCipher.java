package com.tortatix.pwrdsdk_base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the tokens kept in the account database: AES/CBC under a key derived from a text key,
 * with the random IV stored in front of the cipher text, all Base64 encoded.
 */
public class TokenCipher {
    /**
     * PKCS5 padding rounds the body up to whole 16-byte blocks. A 5-byte token gives 16 bytes,
     * plus the 16-byte IV, so 32 bytes go into Base64.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final String TOKEN_KEY = "pwrdsdk_base.TokenCipher";

    public static String encrypt(String plain) {
        try {
            // Each call gets a fresh random IV, so the same token encrypts to a different text
            // every time. decrypt reads the IV back from the first 16 bytes.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(TOKEN_KEY), new IvParameterSpec(iv));
            // plain must not be null. Only GeneralSecurityException is turned into
            // IllegalStateException.
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        return decrypt(encrypted, TOKEN_KEY);
    }

    /**
     * Returns "" when the text cannot be decrypted with this key.
     */
    public static String decrypt(String encrypted, String key) {
        try {
            // Bad Base64, input shorter than 16 bytes or a padding error all land in the catch
            // below and give "".
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            FileLogger.error("--TokenCipher--decrypt failed: " + e.getMessage());
            return "";
        }
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // SHA-256 always gives 32 bytes, so any text key of any length becomes an AES-256 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
