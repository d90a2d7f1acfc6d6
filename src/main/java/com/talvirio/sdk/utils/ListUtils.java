package com.talvirio.sdk.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    /**
     * Joins the items with ","; readers split on ",". A null list gives "".
     */
    public static String join(List<String> list) {
        // Items that contain "," split apart on read; ["a","b"] gives "a,b".
        return list == null ? "" : TextUtils.join(",", list);
    }
}
