package com.talvirio.sdk.log;

import android.util.Log;

/**
 * The ads SDK's log. Debug and info lines are written only while logging is enabled (the debug
 * option of TelnonoOptions); errors are always written.
 */
public class AdLogger {

    private static final String TAG = "TelnonoAds";

    /**
     * Volatile, so a switch made on one thread is seen by logging on others.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * This is the same as log(tag, msg), gated by the same switch.
     */
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        // Errors bypass the enabled switch.
        Log.e(TAG, String.valueOf(msg));
    }
}
