package com.talvirio.sdk.ads.listener;

/**
 * Events of an interstitial shown by an adapter.
 */
public interface OnInterstitialShowListener {
    void onInterstitialImpression();

    void onInterstitialClick();

    void onInterstitialClose();

    /**
     * Reports a failure of the shown interstitial with its code and message.
     */
    void onInterstitialError(int code, String msg);
}
