package com.talvirio.sdk.ads.mediation;

/**
 * Events of a rewarded video shown by an adapter; the reward carries the network's reward data
 * and unit id.
 */
public interface OnAdapterVideoShowListener {
    void onVideoStart();

    void onVideoPlaying();

    void onVideoFinish();

    /**
     * Despite its name, placementId carries the network's unit id next to its reward data.
     */
    void onVideoRewarded(String rewardData, String placementId);

    void onVideoClick();

    void onVideoClose();

    void onVideoError(int code, String msg);
}
