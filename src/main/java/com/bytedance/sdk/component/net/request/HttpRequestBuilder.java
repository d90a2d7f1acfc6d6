/*
 * Collects a URL, headers and an optional body, then enqueue turns them into an okhttp call and
 * reports through a NetCallback. A malformed URL fails at once on the caller's thread. Any other
 * outcome arrives later on okhttp's threads, with the headers flattened into a map and the
 * response closed after the callback returns.
 */
package com.bytedance.sdk.component.net.request;

import android.text.TextUtils;

import com.bytedance.sdk.component.net.HttpResponse;
import com.bytedance.sdk.component.net.callback.NetCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One request: a GET, or a POST of a JSON body when one is set; sent on okhttp's threads. */
public class HttpRequestBuilder {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final Request.Builder request = new Request.Builder();
    private String url;
    private String body;

    public HttpRequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A header without a name or a value cannot be sent and is left out. */
    public void addHeader(String name, String value) {
        // An empty value is still sent; only a null value, or an empty or null name, is dropped.
        if (!TextUtils.isEmpty(name) && value != null) {
            request.addHeader(name, value);
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void enqueue(final NetCallback callback) {
        final HttpRequest req = new HttpRequest(url);
        try {
            // Request.Builder rejects a null or unparsable URL with a runtime exception, which is
            // turned here into an IOException so callers see a single failure path.
            request.url(url);
        } catch (RuntimeException e) {
            callback.onFailure(req, new IOException("not an http url: " + url, e));
            return;
        }
        // Without a body the builder keeps okhttp's default GET.
        if (body != null) {
            request.post(RequestBody.create(body, JSON));
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(req, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answer = response) {
                    Map<String, String> headers = new HashMap<>();
                    // For a repeated header only the last value is kept.
                    for (String name : answer.headers().names()) {
                        headers.put(name, answer.header(name));
                    }
                    callback.onResponse(req, new HttpResponse(answer.code(), answer.body().string(), headers));
                }
            }
        });
    }
}
