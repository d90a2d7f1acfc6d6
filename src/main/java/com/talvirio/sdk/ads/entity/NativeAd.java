package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.ads.offline.OfflineAdConfig;
import com.talvirio.sdk.export.entity.AiadNative;

/**
 * A native ad loaded through an adapter, with the template it is laid out in, or the SDK's own
 * native ad won by a DSP bid (its markup is the dspAd).
 */
public class NativeAd extends NoxAd {
    private int templateType;
    /**
     * Null for an adapter's ad.
     */
    private OfflineAdConfig dspAd;

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public OfflineAdConfig getDspAd() {
        return dspAd;
    }

    public void setDspAd(OfflineAdConfig dspAd) {
        this.dspAd = dspAd;
    }

    /**
     * The ad as the public API describes it; an adapter's ad has only its ids.
     */
    public AiadNative describe() {
        // An adapter's ad has no dspAd, so a fresh OfflineAdConfig supplies the title, icon and
        // size, whatever its defaults are.
        OfflineAdConfig ad = dspAd != null ? dspAd : new OfflineAdConfig();
        return new AiadNative(getPlacementId(), getAdId(), ad.getTitle(), ad.getIconUrl(), ad.getWidth(), ad.getHeight());
    }
}
