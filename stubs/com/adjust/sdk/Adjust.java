/*
 * Stand-in for the Adjust SDK: keeps and logs the start configuration, the tracked event tokens and
 * whether the app is in the foreground (onResume/onPause); nothing is sent anywhere.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static final List<String> events = new ArrayList<>();
    public static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        Log.i("Adjust", "start: app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.eventToken);
        events.add(event.eventToken);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
