package com.fenmeria.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hashing: users' passwords are stored as the hash this returns, never as they were typed.
 */
public final class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * The digest (algorithm, e.g. "SHA-256") of the text followed by the salt, as lowercase hex.
     */
    public static String getHash(String text, String algorithm, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hash = digest.digest((text + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
