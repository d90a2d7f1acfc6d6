/*
 * Load reports to the SDK-side OnBannerAdListener, while show reports to the public
 * OnBannerShowListener and draws into a NoxBannerView.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

/**
 * An adapter that serves banner ads.
 */
public interface MediationBannerAd {
    void loadBannerAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnit, AdSize adSize, OnBannerAdListener listener);

    void showBannerAd(NoxBannerView container, BannerAd bannerAd, OnBannerShowListener listener);

    /**
     * Destroy takes the BannerAd record, not an adId string, unlike the other adapter interfaces.
     */
    void destroyBannerAd(BannerAd bannerAd);
}
