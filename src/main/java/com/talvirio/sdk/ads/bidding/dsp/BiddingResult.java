/*
 * Holds one bid outcome, made of a price, a unit id and a payload of type T; BiddingConfigStore
 * compares results only by price.
 */
package com.talvirio.sdk.ads.bidding.dsp;

public class BiddingResult<T> {

    private float price;

    private T data;

    private String id;

    public T getData() {
        return data;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    // 该值不做保存
    public void setExtra(String extra) {
    }

    public float getPrice() {
        return price;
    }

}
