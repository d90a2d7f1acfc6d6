package com.talvirio.sdk.export.listener;

/**
 * Events of a shown rewarded video ad, as the public API reports them.
 */
public interface OnRewardedVideoShowListener {
    void onRewardedVideoStart();

    void onRewardedVideoPlaying();

    void onRewardedVideoFinish();

    /**
     * Grant the reward here; onRewardedVideoFinish carries no reward item.
     */
    void onRewardedVideoRewarded(String rewardItem);

    void onRewardedVideoError(int code, String msg);

    void onRewardedVideoClick();

    void onRewardedVideoClose();
}
