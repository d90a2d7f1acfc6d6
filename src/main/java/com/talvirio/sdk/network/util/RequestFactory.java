package com.talvirio.sdk.network.util;

import com.talvirio.sdk.setting.constants.SettingConstants;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The shared HTTP client: makes the calls of the SDK's requests.
 */
public class RequestFactory {

    /**
     * Every POST body is sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final RequestFactory INSTANCE = new RequestFactory();

    /**
     * 15 s to connect and 15 s per read; a timeout reaches the callback's onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static RequestFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A POST of the JSON body to the url, resolved against the server address when relative.
     */
    public Call newPost(String url, String json) {
        Request request = new Request.Builder()
                .url(SettingConstants.resolve(url))
                .post(RequestBody.create(json == null ? "" : json, JSON))
                .build();
        // Only builds the call; the caller enqueues or executes it.
        return client.newCall(request);
    }
}
