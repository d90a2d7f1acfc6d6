package com.talvirio.sdk.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable ids: the MD5 hex of the given text. Used for ad ids and for the names of cached files,
 * so the same url always maps to the same file.
 */
public class IdGenerator {

    public static String generate(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // String.valueOf lets null be hashed as the text "null" instead of throwing.
            byte[] digest = md5.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xff keeps negative bytes from printing as sign-extended ints. Each byte
                // gives two digits, so the id is 32 chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // This fallback is up to 8 hex chars, so its ids never equal the MD5 form.
            return Integer.toHexString(String.valueOf(text).hashCode());
        }
    }
}
