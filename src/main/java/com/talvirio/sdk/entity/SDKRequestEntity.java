package com.talvirio.sdk.entity;

import android.content.Context;

/**
 * The JSON body of a bid or bidding-config request: who asks (app key, token, package), for which
 * placement, at what size and place, how many ads, and whether in test mode (cache).
 */
public class SDKRequestEntity {
    private String appKey;
    private String token;
    private String placementId;
    private String packageName;
    private int w;
    private int h;
    private String geo;
    /**
     * This is sent as false unless setCache(true) is called.
     */
    private boolean cache;
    private int adCount;

    /**
     * The context must not be null, since its package name is read here. Size, geo, cache and
     * adCount are left at 0, null or false until their setters run.
     */
    public void initRequestEntity(Context context, String appKey, String placementId, String token) {
        this.appKey = appKey;
        this.placementId = placementId;
        this.token = token;
        this.packageName = context.getPackageName();
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }
}
