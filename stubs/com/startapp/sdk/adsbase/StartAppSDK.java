/*
 * Stand-in for the StartApp SDK: init records the app id (an empty one leaves the SDK uninitialised,
 * and its loads then fail). No ad traffic.
 */
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public final class StartAppSDK {

    private static String appId;

    private StartAppSDK() {
    }

    public static synchronized void init(Activity activity, String id, boolean returnAdsEnabled) {
        if (activity == null || TextUtils.isEmpty(id)) {
            Log.e("StartAppSDK", "init needs an activity and an app id");
            return;
        }
        appId = id;
    }

    /** Read by the stand-in's ads. */
    public static synchronized boolean isInitialized() {
        return appId != null;
    }
}
