package com.bytedance.sdk.openadsdk.lib.crypto;

import com.bytedance.sdk.component.utils.HashUtils;

/** Signature of a server answer: the SHA-256 of the signed text, in hex. */
public class SignUtils {

    /**
     * Always 64 lowercase hex characters, which are the 32 bytes of SHA-256.
     */
    public static String sign(String text) {
        return HashUtils.digest("SHA-256", text);
    }
}
