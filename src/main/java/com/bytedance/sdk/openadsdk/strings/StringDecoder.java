package com.bytedance.sdk.openadsdk.strings;

import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;

/** Hidden strings of the library; see {@link StringKeys}: nothing is decoded. */
public class StringDecoder {

    public static String decodeString(String hidden) {
        // Only forwards; the result is whatever StringKeys.decodeString returns.
        return StringKeys.decodeString(hidden);
    }
}
