package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.AudioAd;

/**
 * Result of an adapter's audio ad load.
 */
public interface OnAudioLoadListener {
    void onLoadSuccess(AudioAd audioAd);

    /**
     * No AudioAd is passed on failure; code and msg say why.
     */
    void onLoadFailed(int code, String msg);
}
