package com.bytedance.sdk.component.utils;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class s {

    /**
     * Returns the argument unchanged, as StringKeys.decodeString does.
     */
    public static String s1627551237761dc(String hidden) {
        return StringKeys.decodeString(hidden);
    }
}
