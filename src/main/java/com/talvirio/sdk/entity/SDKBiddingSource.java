package com.talvirio.sdk.entity;

/**
 * One source of a mediation unit: {adUnitId, cpm, type}; type 1 is bidding, others waterfall.
 */
public class SDKBiddingSource {
    private String adUnitId;
    private float cpm;
    /**
     * A missing type reads as 0, so such a source counts as waterfall.
     */
    private int type;

    public String getAdUnitId() {
        return adUnitId;
    }

    public float getCpm() {
        return cpm;
    }

    public int getType() {
        return type;
    }
}
