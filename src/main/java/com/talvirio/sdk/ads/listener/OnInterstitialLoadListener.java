package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.InterstitialAd;

/**
 * Result of an adapter's interstitial load.
 */
public interface OnInterstitialLoadListener {
    void onInterstitialLoadSuccess(InterstitialAd interstitialAd);

    /**
     * No ad is passed on failure; code and msg say why loading failed.
     */
    void onInterstitialLoadFailed(int code, String msg);
}
