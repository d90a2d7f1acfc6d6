package com.bytedance.sdk.openadsdk.core.dynamic.strings;

/**
 * Looks up the library's hidden strings. The strings stay hidden: the literal is handed back
 * as it is, nothing is decoded. The other decoder classes hand on to this one.
 */
public class StringKeys {

    /**
     * Identity: the result is the same reference that came in.
     */
    public static String decodeString(String hidden) {
        return hidden;
    }
}
