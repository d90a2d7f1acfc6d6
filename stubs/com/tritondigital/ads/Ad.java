/*
 * Stand-in for the Triton Digital ads SDK: trackImpression fires the impression trackers of an ad
 * Bundle from AdLoader (a GET to each of its "impression_urls"; the replies are not read).
 */
package com.tritondigital.ads;

import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public final class Ad {

    private Ad() {
    }

    public static void trackImpression(Bundle ad) {
        List<String> urls = ad == null ? null : ad.getStringArrayList("impression_urls");
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            HttpUrl tracker = HttpUrl.parse(url);
            if (tracker == null) {
                continue;
            }
            AdLoader.HTTP.newCall(new Request.Builder().url(tracker).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // a lost tracker is not reported, as with the real trackers
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }
}
