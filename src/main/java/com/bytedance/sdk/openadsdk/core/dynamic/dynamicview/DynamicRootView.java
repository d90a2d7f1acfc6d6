package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class DynamicRootView {

    /**
     * Returns the argument unchanged, as StringKeys.decodeString does.
     */
    public static String DynamicRootView1627551237753dc(String hidden) {
        return StringKeys.decodeString(hidden);
    }
}
