/*
 * Plain holder for one configured ad source: its price, its type and its unit id, copied from a
 * server config source.
 */
package com.talvirio.sdk.ads.bidding.dsp;

public class BiddingCandidate {

    private float price;

    /**
     * Boxed; loadCandidates treats the value 1 as a bidding source and any other value as a
     * waterfall source.
     */
    private Integer type;

    private String id;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }
}
