/*
 * Stand-in for the Triton Digital ads SDK: builds the on-demand ad request URL,
 * <host>/ondemand/ars?<query parameters in the order they were added>. A host without a scheme
 * (e.g. cmod.live.streamtheworld.com) is reached over https; one given with a scheme
 * (e.g. http://127.0.0.1:<port>/) is used as it is.
 */
package com.tritondigital.ads;

import android.content.Context;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdRequestBuilder {

    private final List<String> query = new ArrayList<>();
    private String host;

    public AdRequestBuilder(Context context) {
        // the stand-in adds no device parameters, so it keeps no context
    }

    public AdRequestBuilder resetQueryParameters() {
        query.clear();
        return this;
    }

    public AdRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public AdRequestBuilder addQueryParameter(String name, String value) {
        query.add(URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
        return this;
    }

    public AdRequestBuilder addQueryParameter(String name, boolean value) {
        return addQueryParameter(name, String.valueOf(value));
    }

    public AdRequestBuilder addQueryParameter(String name, int value) {
        return addQueryParameter(name, String.valueOf(value));
    }

    public AdRequestBuilder addQueryParameter(String name, long value) {
        return addQueryParameter(name, String.valueOf(value));
    }

    public AdRequestBuilder addQueryParameter(String name, double value) {
        return addQueryParameter(name, String.valueOf(value));
    }

    public AdRequestBuilder addQueryParameter(String name, float value) {
        return addQueryParameter(name, String.valueOf(value));
    }

    public String build() {
        String base = host.contains("://") ? host : "https://" + host;
        return base + (base.endsWith("/") ? "" : "/") + "ondemand/ars?" + String.join("&", query);
    }
}
