package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.BannerAd;

/**
 * Result of an adapter's banner load, then the banner's impression and click.
 */
public interface OnBannerAdListener {
    void onAdLoaded(BannerAd bannerAd);

    void onAdImpression();

    void onAdClick();

    /**
     * No BannerAd is passed here; code and msg describe the failure.
     */
    void onAdError(int code, String msg);
}
