package com.bytedance.sdk.component.net.request;

/** A request that was sent, handed back with its answer. */
public class HttpRequest {

    /**
     * Holds the url as it was set on the builder, even when the url could not be parsed.
     */
    public final String url;

    public HttpRequest(String url) {
        this.url = url;
    }
}
