package com.talvirio.sdk.ads.entity;

/**
 * The SDK-side record of one loaded ad: its ids, the source it came from and its price. The
 * network's own ad object stays in the adapter, keyed by adId. clone() hands out a copy of the
 * record, so a cached entry can be cleared while the copy is shown.
 */
public class NoxAd implements Cloneable {
    private String adId;
    private String placementId;
    private String bidRequestId;
    private String sessionId;
    private String sourceId;
    private String appId;
    private String networkSourceName;
    private String sourceType;
    /**
     * Price per thousand impressions. For example, a cpm of 2.5 gives a revenue of 2.5 / 1000 =
     * 0.0025 per impression.
     */
    private float cpm;
    // Negative until a revenue is known; the ad factories then fall back to cpm / 1000.
    private double revenue = -1;
    private String adFormat;
    private String realSourceName;
    private String realSourceId;
    private long createTime;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBidRequestId(String bidRequestId) {
        this.bidRequestId = bidRequestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNetworkSourceName() {
        return networkSourceName;
    }

    public void setNetworkSourceName(String networkSourceName) {
        this.networkSourceName = networkSourceName;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public float getCpm() {
        return cpm;
    }

    public void setCpm(float cpm) {
        this.cpm = cpm;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getRealSourceName() {
        return realSourceName;
    }

    public void setRealSourceName(String realSourceName) {
        this.realSourceName = realSourceName;
    }

    public String getRealSourceId() {
        return realSourceId;
    }

    public void setRealSourceId(String realSourceId) {
        this.realSourceId = realSourceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies every field, including a subclass's. Strings and numbers are
            // safe to share, but a referenced object such as PromoAd's impressionTracks list ends
            // up shared between both copies.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while NoxAd implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
