package com.talvirio.sdk.network.request.body;

/**
 * The data a request sends.
 */
public class RequestBody2<Q> {

    private final Q data;

    public RequestBody2(Q data) {
        this.data = data;
    }

    public Q getData() {
        return data;
    }
}
