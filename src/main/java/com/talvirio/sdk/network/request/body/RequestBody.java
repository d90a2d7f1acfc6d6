package com.talvirio.sdk.network.request.body;

/**
 * The data a request sends.
 */
public class RequestBody<Q> {

    /**
     * The data exactly as passed to execute; it may be null.
     */
    private final Q data;

    public RequestBody(Q data) {
        this.data = data;
    }

    public Q getData() {
        return data;
    }
}
