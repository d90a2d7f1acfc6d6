package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class DynamicTimeOuterSkip {

    /**
     * Returns the argument unchanged, as StringKeys.decodeString does.
     */
    public static String DynamicTimeOuterSkip1627551237713dc(String hidden) {
        return StringKeys.decodeString(hidden);
    }
}
