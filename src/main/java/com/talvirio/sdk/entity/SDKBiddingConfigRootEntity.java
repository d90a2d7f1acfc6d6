package com.talvirio.sdk.entity;

import java.util.List;

/**
 * The bidding config of one placement: {placementId, mediations: [...]}.
 */
public class SDKBiddingConfigRootEntity {
    private String placementId;
    /**
     * This is null when absent, with one entry per mediation unit.
     */
    private List<SDKBiddingConfigEntity> mediations;

    public String getPlacementId() {
        return placementId;
    }

    public List<SDKBiddingConfigEntity> getMediations() {
        return mediations;
    }
}
