package com.talvirio.sdk.ads.openads.listener;

import com.talvirio.sdk.ads.entity.AppOpenAd;

/**
 * Result of an adapter's app-open ad load.
 */
public interface OnAppOpenAdsLoadListener {
    void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd);

    /**
     * No ad is passed on failure; code and msg say why loading failed.
     */
    void onAppOpenAdsLoadFailed(int code, String msg);
}
