package com.bytedance.sdk.openadsdk.core.dynamic.b;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class c {

    /**
     * Returns the argument unchanged, as StringKeys.decodeString does.
     */
    public static String c1627551237759dc(String hidden) {
        return StringKeys.decodeString(hidden);
    }
}
