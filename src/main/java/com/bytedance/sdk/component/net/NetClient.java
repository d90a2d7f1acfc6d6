/*
 * Hands out request builders that all share this instance's single OkHttpClient, and with it
 * okhttp's connection pool and dispatcher threads.
 */
package com.bytedance.sdk.component.net;

import com.bytedance.sdk.component.net.request.HttpRequestBuilder;

import okhttp3.OkHttpClient;

/** The library's HTTP client, over okhttp. */
public class NetClient {

    private final OkHttpClient client = new OkHttpClient();

    public HttpRequestBuilder newRequestBuilder() {
        return new HttpRequestBuilder(client);
    }
}
