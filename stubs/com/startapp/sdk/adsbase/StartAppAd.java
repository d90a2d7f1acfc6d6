/*
 * Stand-in for the StartApp SDK: the full-screen (interstitial) ad. No ad traffic. loadAd logs its ad
 * tag and whether video is muted, and answers through the AdEventListener on the main looper:
 * received, or failed for an ad tag that stubs/adnetworks.json lists under "startapp"/"noFill" (with a
 * null ad while the SDK is not initialised). showAd shows a received ad once: displayed, clicked,
 * hidden, in that order on the main looper; "not displayed" for an ad that is not ready or whose tag
 * is listed under "notDisplayed".
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.talvirio.stub.AdNetworkData;

public class StartAppAd extends Ad {

    public enum AdMode { AUTOMATIC }

    private static boolean splashEnabled = true;
    private static boolean autoInterstitialEnabled = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adTag;
    private boolean ready;

    public StartAppAd(Context context) {
        // the stand-in shows nothing on screen, so it keeps no context
    }

    public static void disableSplash() {
        splashEnabled = false;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialEnabled = false;
    }

    public void loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener) {
        adTag = preferences == null ? null : preferences.getAdTag();
        Log.i("StartAppAd", "load ad tag " + adTag + (preferences != null && preferences.isVideoMuted() ? ", video muted" : ""));
        ready = false;
        if (!StartAppSDK.isInitialized()) {
            errorMessage = "StartApp SDK not initialized";
            main.post(() -> listener.onFailedToReceiveAd(null));
        } else if (AdNetworkData.marks("startapp", "noFill", adTag)) {
            errorMessage = "no fill for ad tag " + adTag;
            main.post(() -> listener.onFailedToReceiveAd(this));
        } else {
            errorMessage = null;
            ready = true;
            main.post(() -> listener.onReceiveAd(this));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(AdDisplayListener listener) {
        if (!ready || AdNetworkData.marks("startapp", "notDisplayed", adTag)) {
            main.post(() -> listener.adNotDisplayed(this));
            return;
        }
        ready = false;
        main.post(() -> listener.adDisplayed(this));
        main.post(() -> listener.adClicked(this));
        main.post(() -> listener.adHidden(this));
    }
}
