package com.talvirio.sdk.entity;

/**
 * The server configuration of one placement: its id, its ad type (2 banner, 3 rewarded, 4 native,
 * 5 interstitial, 6 audio, 7 app-open) and the ids of the config session and bid request it came
 * from. Gson fills it from the config response.
 */
public class PlacementEntity {
    /**
     * An entry with an empty id is skipped by CacheConfigManager and never stored.
     */
    private String placementId;
    /**
     * There is no setter, so only the config JSON sets the type; it is 0 when absent.
     */
    private int adType;
    private String bidRequestId;
    private String configSessionId;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * These two have setters, so they can be stamped after parsing.
     */
    public String getBidRequestId() {
        return bidRequestId;
    }

    public void setBidRequestId(String bidRequestId) {
        this.bidRequestId = bidRequestId;
    }

    public String getConfigSessionId() {
        return configSessionId;
    }

    public void setConfigSessionId(String configSessionId) {
        this.configSessionId = configSessionId;
    }
}
