/*
 * Load takes no AdSize. Show reports to OnAdapterVideoShowListener, whose reward callback carries
 * the network's reward data and unit id.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

/**
 * An adapter that serves rewarded video ads.
 */
public interface MediationRewardedVideoAd {
    void loadRewardedVideo(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnit, OnRewardedVideoLoadListener listener);

    void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener listener);

    /**
     * Asked by the adId string, not by the RewardedVideoAd record.
     */
    boolean isRewardedVideoAvailable(String adId);
}
