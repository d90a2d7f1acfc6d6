package com.talvirio.sdk.entity;

import java.util.ArrayList;

/**
 * The bidding config answer: {pids: [...]}, one entry per placement.
 */
public class SDKBiddingConfigResponseEntity {
    /**
     * This is null when the answer carries no pids.
     */
    private ArrayList<SDKBiddingConfigRootEntity> pids;

    public ArrayList<SDKBiddingConfigRootEntity> getPids() {
        return pids;
    }
}
