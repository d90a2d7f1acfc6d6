/*
 * Stand-in for the PlayOn (Odeeo) SDK: initialize records the app key (an empty one leaves it
 * uninitialised); OnPause holds a playing audio ad where it is and OnResume plays it on. No ad traffic.
 */
package com.playon.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public final class PlayOnManager {

    /** The events of an ad unit, called on the main looper. */
    public interface AdListener {

        void onAvailabilityChanged(boolean available);

        void onShow();

        void onClose();

        void onClick();

        void onReward();
    }

    private static final PlayOnManager INSTANCE = new PlayOnManager();

    private String appKey;
    private boolean testEnabled;
    private boolean paused;
    private AdUnit held;

    private PlayOnManager() {
    }

    public static PlayOnManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return appKey != null;
    }

    public synchronized void initialize(Activity activity, String key) {
        if (activity == null || TextUtils.isEmpty(key)) {
            Log.e("PlayOnManager", "initialize needs an activity and an app key");
            return;
        }
        appKey = key;
    }

    public synchronized void setTestEnabled(boolean enabled) {
        testEnabled = enabled;
    }

    public synchronized void OnPause() {
        paused = true;
    }

    public void OnResume() {
        AdUnit unit;
        synchronized (this) {
            paused = false;
            unit = held;
            held = null;
        }
        if (unit != null) {
            unit.playOn();
        }
    }

    synchronized String getAppKey() {
        return appKey;
    }

    /** Whether the unit may play its next step now; a paused app holds it until OnResume. */
    synchronized boolean play(AdUnit unit) {
        if (paused) {
            held = unit;
        }
        return !paused;
    }
}
