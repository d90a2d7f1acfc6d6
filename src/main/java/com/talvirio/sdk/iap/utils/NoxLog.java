package com.talvirio.sdk.iap.utils;

import android.util.Log;

/**
 * The SDK's error log, used by the IAP module and the kit.
 */
public class NoxLog {

    private static final String TAG = "TelnonoSDK";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // Always written; AdLogger's enabled switch has no effect here.
        Log.e(tag, String.valueOf(msg));
    }
}
