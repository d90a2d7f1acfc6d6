/*
 * Turns text into a lowercase hex digest of its UTF-8 bytes; hash fixes the algorithm to MD5, and
 * SignUtils calls digest for SHA-256.
 */
package com.bytedance.sdk.component.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hex digests of text. */
public class HashUtils {

    /** The MD5 of the text, in hex. */
    public static String hash(String text) {
        return digest("MD5", text);
    }

    public static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase digits, negatives included: 10 gives "0a" and -1
                // gives "ff", so MD5 yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
