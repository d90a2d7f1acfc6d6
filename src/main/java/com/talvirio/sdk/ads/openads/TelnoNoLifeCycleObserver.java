/*
 * Reacts to onStart of the lifecycle owner it is registered with. It asks the shared
 * AppOpenAdsManagerHelper whether an app-open ad is ready and, if so, asks the helper to show it.
 * onStop only logs.
 */
package com.talvirio.sdk.ads.openads;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.talvirio.sdk.log.AdLogger;

/**
 * Watches the app process: when the app comes to the foreground, an available app-open ad is shown.
 */
public class TelnoNoLifeCycleObserver implements DefaultLifecycleObserver {

    private static final String TAG = "AppOppenHelper";

    private final AppOpenAdsManagerHelper helper;

    public TelnoNoLifeCycleObserver(AppOpenAdsManagerHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        AdLogger.debug(TAG, "app foreground");
        // Checking availability first means a foreground with no ready ad never calls
        // showAppOpenAds.
        if (helper.isAppOpenAdsAvailableInner()) {
            AdLogger.debug(TAG, "app open available");
            helper.showAppOpenAds();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        AdLogger.debug(TAG, "app background");
    }
}
