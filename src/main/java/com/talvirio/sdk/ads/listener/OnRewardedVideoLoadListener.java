package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;

/**
 * Result of an adapter's rewarded video load.
 */
public interface OnRewardedVideoLoadListener {
    void onLoadSuccess(RewardedVideoAd rewardedVideoAd);

    /**
     * No ad is passed on failure; code and msg say why loading failed.
     */
    void onLoadFailed(int code, String msg);
}
