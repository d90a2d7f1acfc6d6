package com.talvirio.sdk.iap.utils;

import android.util.Log;

/**
 * The IAP module's step log: each IAPManager event, at debug level.
 */
public class IAPLocalLog {

    private static final String TAG = "TelnonoIAP";

    public static void log(String msg) {
        // String.valueOf avoids passing null, which Log.d rejects. These lines are not gated by
        // AdLogger's switch.
        Log.d(TAG, String.valueOf(msg));
    }
}
