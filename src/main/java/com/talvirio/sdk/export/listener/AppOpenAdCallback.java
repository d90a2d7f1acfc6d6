package com.talvirio.sdk.export.listener;

/**
 * What the app hears of an app-open ad's show.
 */
public interface AppOpenAdCallback {
    void onAdWillShow();

    /**
     * Called when the ad cannot be shown, with an error code and message.
     */
    void onAdShowError(int code, String msg);

    void onAdImpression();

    void onAdClosed();

    void onAdClick();
}
