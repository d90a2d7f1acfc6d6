/*
 * Stand-in for the Facebook Audience Network settings: logs the debug-build flag it is given.
 */
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    public static void setDebugBuild(boolean isDebugBuild) {
        Log.d("AdSettings", "debug build: " + isDebugBuild);
    }
}
