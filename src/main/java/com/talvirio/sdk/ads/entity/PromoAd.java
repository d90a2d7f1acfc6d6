/*
 * Carries a promo ad's creative address, type, name and package, plus its tracking links. The
 * loading code records progress through two flags and a cache path. Only the cache path and the
 * two flags have setters here; the other fields have getters only.
 */
package com.talvirio.sdk.ads.entity;

import java.util.List;

/**
 * A promo (cross-promotion) ad as the promo server describes it: its creative, the links that
 * track impressions and clicks, and whether the creative has been loaded and cached.
 */
public class PromoAd extends NoxAd {
    private String clickTrackLink;
    private String impressionTrackLink;
    /**
     * The getter returns this stored list itself. Because NoxAd.clone is a shallow Object.clone, a
     * cloned PromoAd also shares this same list.
     */
    private List<String> impressionTracks;
    private String adSourceUrl;
    private String adSourceType;
    private String adName;
    private String adPackageName;
    private String adSourceCachePath;
    /**
     * Both flags start false by Java default, so a new PromoAd reads as neither loaded nor cached
     * until a setter marks it.
     */
    private boolean loadSuccess;
    private boolean cacheSuccess;

    public String getClickTrackLink() {
        return clickTrackLink;
    }

    public String getImpressionTrackLink() {
        return impressionTrackLink;
    }

    public List<String> getImpressionTracks() {
        return impressionTracks;
    }

    public String getAdSourceUrl() {
        return adSourceUrl;
    }

    public String getAdSourceType() {
        return adSourceType;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public String getAdSourceCachePath() {
        return adSourceCachePath;
    }

    public void setAdSourceCachePath(String adSourceCachePath) {
        this.adSourceCachePath = adSourceCachePath;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isCacheSuccess() {
        return cacheSuccess;
    }

    public void setCacheSuccess(boolean cacheSuccess) {
        this.cacheSuccess = cacheSuccess;
    }
}
