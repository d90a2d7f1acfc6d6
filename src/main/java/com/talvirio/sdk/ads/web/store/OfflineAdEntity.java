package com.talvirio.sdk.ads.web.store;

import com.talvirio.sdk.ads.offline.OfflineAdInfo;

/**
 * The stored record of one placement's cached offline ad: the ad's data (adId holds the creative's
 * address; mediaUrls the cached media of a VAST ad), its type (2 is VAST), its tracking URLs
 * (comma-separated) and how many impressions and clicks wait to be reported.
 */
public class OfflineAdEntity extends OfflineAdInfo {
    private int type;
    /**
     * For a VAST ad, the comma-separated cached media. saveConfig carries it over to the new
     * record.
     */
    private String mediaUrls;
    /**
     * Comma-separated tracking URLs, kept as the config gives them.
     */
    private String impressionUrls;
    private String clickUrls;
    /**
     * Offline impressions not yet reported. OfflineAdStore adds one per offline show and resets it
     * to 0.
     */
    private int impressionCount;
    /**
     * Offline clicks not yet reported, kept the same way as impressionCount.
     */
    private int clickCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMediaUrls() {
        return mediaUrls;
    }

    public void setMediaUrls(String mediaUrls) {
        this.mediaUrls = mediaUrls;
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
