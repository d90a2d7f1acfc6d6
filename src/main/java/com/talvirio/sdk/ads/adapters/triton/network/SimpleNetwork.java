/*
 * Sends GET, form POST and JSON POST requests asynchronously through one OkHttp client whose
 * connect, read, write and whole-call timeouts are each 10 seconds. Each public Get or Post
 * overload builds a Request and passes it to request(), which enqueues it and posts the outcome
 * through a main-Looper Handler, so RequestCallback methods run on the UI thread. getInstance()
 * returns a lazily created shared instance, while the public constructor makes independent
 * clients.
 */
package com.talvirio.sdk.ads.adapters.triton.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SimpleNetwork {

    public static class POST_TYPE {
        public static final String FORM = "Form";
        public static final String JSON = "Json";
    }

    private static final int TIME_OUT_SEC = 10;

    private OkHttpClient client;

    private Handler mainHandler;

    private static SimpleNetwork instance;

    public SimpleNetwork() {
        init();
    }

    public static SimpleNetwork getInstance(){
        if (instance == null){
            instance = new SimpleNetwork();
        }
        return instance;
    }

    private void init(){
        client = new OkHttpClient.Builder().connectTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .callTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void Get(String url, RequestCallback callback){
        // Same as the Bundle overload with no query parameters, so the URL is sent unchanged.
        Get(url,null,callback);
    }

    public void Get(String url, Bundle bundle,RequestCallback callback){
        Request request = buildGetRequest(url,bundle);
        request(request,callback);
    }

    public void Post(String url,Bundle bundle,RequestCallback callback){

        Request request = buildFormPostRequest(url,bundle);
        request(request,callback);
    }

    public void Post(String url,String json,RequestCallback callback){
        Request request = buildJsonPostRequest(url,json);
        request(request,callback);
    }

    /**
     * OkHttp calls the Callback on its own worker thread; every branch re-posts to mainHandler,
     * and a null callback simply discards the result.
     */
    private void request(Request request, final RequestCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onFailed(request, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only 2xx status codes count as success.
                if (response.isSuccessful()) {
                    // string() blocks and consumes the body, so it is read here off the main
                    // thread; callbacks should use rspBody, not response.body().
                    String result = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(response,result);
                            }
                        }
                    });
                }else {
                    // Non-2xx responses are closed at once to free the connection, and onFailed
                    // receives a null exception, so onFailed cannot assume e is non-null.
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(request,null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends each Bundle entry as key=value, using '?' before the first and '&' before the rest,
     * in the Bundle's key order, with values in their plain string form. Example: url U with a=1
     * and b=x gives U?a=1&b=x; a null or empty Bundle leaves U unchanged.
     */
    private Request buildGetRequest(String url,Bundle params){

        StringBuilder sb = new StringBuilder();

        int cur = 0;
        if (params != null) {
            for (String key : params.keySet()) {

                if (cur == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }

                cur++;
                sb.append(key).append("=").append(params.get(key));
            }
        }

        String target = url + sb.toString();

        return new Request.Builder()
                .url(target)
                .get()
                .build();
    }

    /**
     * params must be non-null and each value a String, since every value is cast before being
     * added as a form field.
     */
    private Request buildFormPostRequest(String url,Bundle params){

        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, (String) params.get(key));
        }

        return new Request.Builder()
                .post(builder.build())
                .url(url).build();
    }

    private Request buildJsonPostRequest(String url, String json){

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json
        );

        return new Request.Builder()
                .post(body)
                .url(url)
                .build();
    }
}
