package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.export.entity.AdSize;

/**
 * A banner ad loaded through an adapter, with the size it was asked for and whether the network
 * refreshes it on its own.
 */
public class BannerAd extends NoxAd {
    private AdSize adSize;
    /**
     * Stays false, meaning no network refresh, unless an adapter sets it.
     */
    private boolean thirdAutoRefreshSupport;

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setThirdAutoRefreshSupport(boolean thirdAutoRefreshSupport) {
        this.thirdAutoRefreshSupport = thirdAutoRefreshSupport;
    }
}
