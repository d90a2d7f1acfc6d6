package com.talvirio.sdk.ads.openads.listener;

/**
 * Events of a shown app-open ad.
 */
public interface OnAppOpenAdsShowListener {
    void onAppOpenAdsImpression();

    void onAppOpenAdsClick();

    void onAppOpenAdsClose();

    /**
     * Reports a failure of the shown app-open ad with its code and message.
     */
    void onAppOpenAdsError(int code, String msg);
}
