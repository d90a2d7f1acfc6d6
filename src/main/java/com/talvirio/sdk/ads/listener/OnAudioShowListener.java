package com.talvirio.sdk.ads.listener;

/**
 * Events of a shown audio ad.
 */
public interface OnAudioShowListener {
    void onAudioImpression();

    void onAudioClick();

    void onAudioReward();

    void onAudioClose();

    /**
     * Reports a failure of the shown audio ad with its code and message.
     */
    void onAudioError(int code, String msg);
}
