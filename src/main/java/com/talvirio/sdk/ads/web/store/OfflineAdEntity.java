package com.talvirio.sdk.ads.web.store;

/**
 * The stored record of one placement's cached offline ad: its creative (adId holds the creative's
 * address; mediaUrls the cached media of a VAST ad), its type (2 is VAST), its size, its tracking
 * URLs (comma-separated) and how many impressions and clicks wait to be reported.
 */
public class OfflineAdEntity {
    private String placementId;
    private String adId;
    private int type;
    private int width;
    private int height;
    private String mediaUrls;
    private String impressionUrl;
    private String impressionUrls;
    private String clickUrls;
    private int impressionCount;
    private int clickCount;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMediaUrls() {
        return mediaUrls;
    }

    public void setMediaUrls(String mediaUrls) {
        this.mediaUrls = mediaUrls;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getImpressionUrls() {
        return impressionUrls;
    }

    public void setImpressionUrls(String impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public String getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(String clickUrls) {
        this.clickUrls = clickUrls;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public void setImpressionCount(int impressionCount) {
        this.impressionCount = impressionCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
