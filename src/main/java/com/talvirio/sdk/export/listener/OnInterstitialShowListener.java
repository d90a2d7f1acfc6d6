package com.talvirio.sdk.export.listener;

/**
 * Events of a shown interstitial ad, as the public API reports them.
 */
public interface OnInterstitialShowListener {
    void onInterstitialImpression();

    void onInterstitialClick();

    void onInterstitialClose();

    /**
     * Called on a failure of the interstitial, with its code and message.
     */
    void onInterstitialError(int code, String msg);
}
