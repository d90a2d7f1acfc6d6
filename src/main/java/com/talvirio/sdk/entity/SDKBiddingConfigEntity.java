package com.talvirio.sdk.entity;

import java.util.List;

/**
 * One mediation unit of a placement's bidding config: {mediationId, ids: [...]}, where mediationId
 * is the third-party unit id and ids its sources.
 */
public class SDKBiddingConfigEntity {
    private String mediationId;
    /**
     * This is null when the answer has no ids. There are no setters; Gson fills it.
     */
    private List<SDKBiddingSource> ids;

    public String getMediationId() {
        return mediationId;
    }

    public List<SDKBiddingSource> getIds() {
        return ids;
    }
}
