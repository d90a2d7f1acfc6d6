package com.talvirio.sdk.entity;

/**
 * One ad source of a placement: the mediation's unit id, the network (adSource), the network's
 * placement id (sourceId) and app id, its price, and the bidding keywords of a pre-bid source.
 * Gson fills it from the config response.
 */
public class AdUnitEntity {
    private String adUnitId;
    /**
     * CacheConfigManager.getAdUnit matches this by equals against the placement's mediation name.
     */
    private String adSource;
    private String sourceId;
    private String networkAppId;
    /**
     * Stays 0 when the config gives no price.
     */
    private float cpm;
    /**
     * There is no setter, so only the config JSON sets this; it is false when absent.
     */
    private boolean thirdBannerAutoRefreshSupport;
    /**
     * This is set by setPreBid or by the config JSON.
     */
    private boolean preBid;
    private String bidKeywords;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getNetworkAppId() {
        return networkAppId;
    }

    public void setNetworkAppId(String networkAppId) {
        this.networkAppId = networkAppId;
    }

    public float getCpm() {
        return cpm;
    }

    public boolean isThirdBannerAutoRefreshSupport() {
        return thirdBannerAutoRefreshSupport;
    }

    public void setPreBid(boolean preBid) {
        this.preBid = preBid;
    }

    public void setBidKeywords(String bidKeywords) {
        this.bidKeywords = bidKeywords;
    }
}
