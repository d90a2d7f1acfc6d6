/*
 * Stand-in for the PlayOn (Odeeo) SDK: an audio ad unit. No ad traffic: once the SDK is initialised
 * the unit has an ad at once (onAvailabilityChanged(true) on the main looper), unless
 * stubs/adnetworks.json lists the app key under "playon"/"noFill". showAd plays the ad as show, click,
 * reward and close, one step at a time on the main looper (PlayOnManager.OnPause holds it); after the
 * close the unit has its next ad.
 */
package com.playon.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvirio.stub.AdNetworkData;

public class AdUnit {

    public enum AdUnitType { AudioAd }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PlayOnManager.AdListener listener;
    private boolean available;
    private int step = -1;

    public AdUnit(Activity activity, AdUnitType type, PlayOnManager.AdListener listener) {
        this.listener = listener;
        fill();
    }

    public boolean isAdAvailable() {
        return available;
    }

    public void showAd() {
        if (!available || step >= 0) {
            Log.e("AdUnit", "showAd without an available ad");
            return;
        }
        setAvailable(false);
        step = 0;
        playOn();
    }

    /** Plays the next step of the showing ad, unless the app is paused. */
    void playOn() {
        main.post(() -> {
            if (step < 0 || !PlayOnManager.getInstance().play(this)) {
                return;
            }
            switch (step++) {
                case 0:
                    listener.onShow();
                    break;
                case 1:
                    listener.onClick();
                    break;
                case 2:
                    listener.onReward();
                    break;
                default:
                    step = -1;
                    listener.onClose();
                    fill();
                    return;
            }
            playOn();
        });
    }

    private void fill() {
        PlayOnManager manager = PlayOnManager.getInstance();
        if (manager.isInitialized() && !AdNetworkData.marks("playon", "noFill", manager.getAppKey())) {
            setAvailable(true);
        }
    }

    private void setAvailable(boolean value) {
        available = value;
        main.post(() -> listener.onAvailabilityChanged(value));
    }
}
