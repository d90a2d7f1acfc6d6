/*
 * A plain mutable holder that ties one placement request to its ad unit, its type code and the
 * listeners for loading and showing. It has no logic of its own: each field is written and read
 * only through its accessor. Every field starts out null, or 0 for adType, until it is set.
 */
package com.talvirio.sdk.ads.adapters.unityads;

import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

/**
 * One pending or showing Unity Ads placement: the ad it loads for and the listeners its events go
 * to. adType 1 is an interstitial, 2 a rewarded video.
 */
public class UnityAdsAdapterTemp {
    private String adId;
    private String placementId;
    private AdUnitEntity adUnitEntity;
    /**
     * adType starts at 0, which is neither of the two type codes the class uses, until setAdType
     * is called.
     */
    private int adType;
    /**
     * The interstitial listeners and the rewarded-video listeners sit side by side. Nothing here
     * checks them against adType, so a holder can carry any mix of them.
     */
    private OnInterstitialLoadListener interstitialLoadListener;
    private OnInterstitialShowListener interstitialShowListener;
    private OnRewardedVideoLoadListener videoLoadListener;
    private OnAdapterVideoShowListener videoShowListener;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public AdUnitEntity getAdUnitEntity() {
        return adUnitEntity;
    }

    public void setAdUnitEntity(AdUnitEntity adUnitEntity) {
        this.adUnitEntity = adUnitEntity;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * There is no range check, so any int is stored as given.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public OnInterstitialLoadListener getInterstitialLoadListener() {
        return interstitialLoadListener;
    }

    public void setInterstitialLoadListener(OnInterstitialLoadListener interstitialLoadListener) {
        this.interstitialLoadListener = interstitialLoadListener;
    }

    public OnInterstitialShowListener getInterstitialShowListener() {
        return interstitialShowListener;
    }

    public void setInterstitialShowListener(OnInterstitialShowListener interstitialShowListener) {
        this.interstitialShowListener = interstitialShowListener;
    }

    public OnRewardedVideoLoadListener getVideoLoadListener() {
        return videoLoadListener;
    }

    public void setVideoLoadListener(OnRewardedVideoLoadListener videoLoadListener) {
        this.videoLoadListener = videoLoadListener;
    }

    public OnAdapterVideoShowListener getVideoShowListener() {
        return videoShowListener;
    }

    /**
     * Every setter simply replaces the earlier value, and passing null clears it.
     */
    public void setVideoShowListener(OnAdapterVideoShowListener videoShowListener) {
        this.videoShowListener = videoShowListener;
    }
}
