package com.talvirio.sdk.crazycache.entity;

import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;

/**
 * The last cache request made for a placement (its ad type, size, native template and listener),
 * kept so that a config update or a reload can repeat it.
 */
public class ConfigRequestTempEntity {
    private String placementId;
    /**
     * This holds the same ad-type numbering as PlacementEntity.
     */
    private int adType;
    private AdSize adSize;
    /**
     * A value of 0 is what CacheConfigManager.getNativeType returns when there is no request, so 0
     * cannot be told apart from no request.
     */
    private int nativeType;
    /**
     * Told by CacheConfigManager when the placement's config fails or does not come back. May be
     * null.
     */
    private OnAdCacheStartListener startListener;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public int getNativeType() {
        return nativeType;
    }

    public void setNativeType(int nativeType) {
        this.nativeType = nativeType;
    }

    public OnAdCacheStartListener getStartListener() {
        return startListener;
    }

    public void setStartListener(OnAdCacheStartListener startListener) {
        this.startListener = startListener;
    }
}
