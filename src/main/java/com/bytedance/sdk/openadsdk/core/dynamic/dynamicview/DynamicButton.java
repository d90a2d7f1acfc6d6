package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class DynamicButton {

    /**
     * Both methods return the argument unchanged, as StringKeys.decodeString does.
     */
    public static String decodeString(String hidden) {
        return StringKeys.decodeString(hidden);
    }

    public static String DynamicButton1627551237750dc(String hidden) {
        return StringKeys.decodeString(hidden);
    }
}
