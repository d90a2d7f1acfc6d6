package com.bytedance.sdk.component.a.a;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class a_2 {

    /**
     * Returns the argument unchanged, as StringKeys.decodeString does.
     */
    public static String a1627551237786dc(String hidden) {
        return StringKeys.decodeString(hidden);
    }
}
