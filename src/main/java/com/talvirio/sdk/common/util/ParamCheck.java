package com.talvirio.sdk.common.util;

import android.util.Log;

/**
 * Reports a bad argument of a public SDK call; the caller stops after it.
 */
public class ParamCheck {

    /**
     * Only logs an error. It throws nothing and returns normally.
     */
    public static void fail(String msg) {
        Log.e("TelnonoAds", "param check failed: " + msg);
    }
}
