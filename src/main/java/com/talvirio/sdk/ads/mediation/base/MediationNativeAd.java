/*
 * One load may report several ads, because OnNativeLoadListener receives a List of NativeAd. Each
 * ad is shown into a NoxNativeView.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

/**
 * An adapter that serves native ads.
 */
public interface MediationNativeAd {
    void loadNativeAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnit, AdSize adSize, OnNativeLoadListener listener);

    void showNativeAd(NoxNativeView container, NativeAd nativeAd, OnNativeShowListener listener);

    /**
     * Destroy and the validity check both find the ad by its adId string.
     */
    void destroyNativeAd(String adId);

    boolean isNativeAdValid(String adId);
}
