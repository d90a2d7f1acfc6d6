package com.bytedance.sdk.openadsdk.c;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class s {

    /**
     * Returns the argument unchanged, as StringKeys.decodeString does.
     */
    public static String s1627551237779dc(String hidden) {
        return StringKeys.decodeString(hidden);
    }
}
