/*
 * Load takes no AdSize, unlike banner, native, audio and app-open loads. Results go to
 * OnInterstitialLoadListener and show events to OnInterstitialShowListener.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

/**
 * An adapter that serves interstitial ads.
 */
public interface MediationInterstitialAd {
    void loadInterstitialAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnit, OnInterstitialLoadListener listener);

    void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener listener);

    /**
     * Asked by the adId string, not by the InterstitialAd record.
     */
    boolean isInterstitialAvailable(String adId);
}
