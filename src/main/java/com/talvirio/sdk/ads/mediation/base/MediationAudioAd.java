/*
 * Load results go to OnAudioLoadListener and playback events to OnAudioShowListener. Beyond
 * loading and showing, audio adds pause and resume.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

/**
 * An adapter that serves audio ads.
 */
public interface MediationAudioAd {
    void loadAudioAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnit, AdSize adSize, OnAudioLoadListener listener);

    void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener listener);

    boolean isAudioAdAvailable(String adId);

    /**
     * Pause, resume and the availability check all find the ad by its adId string rather than by
     * the AudioAd record.
     */
    void pauseAd(String adId);

    void resumeAd(String adId);
}
