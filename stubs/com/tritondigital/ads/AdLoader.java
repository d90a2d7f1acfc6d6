/*
 * Stand-in for the Triton Digital ads SDK: loads one ad from the request URL it is given (GET over
 * okhttp; no ad traffic beyond that URL) and answers on the main looper with the ad Bundle: from a
 * VAST reply, "mime_type" and "url" of its first audio MediaFile (else its first MediaFile) and
 * "impression_urls" (the Impression trackers); from a JSON object reply, its string fields as they are
 * and its string arrays as lists. Errors: the HTTP status of a non-2xx reply, ERROR_NETWORK,
 * ERROR_NO_INVENTORY (a VAST reply with no ad) or ERROR_PARSE.
 */
package com.tritondigital.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdLoader {

    public interface AdLoaderListener {

        void onAdLoaded(AdLoader adLoader, Bundle ad);

        void onAdLoadingError(AdLoader adLoader, int errorCode);
    }

    private static final int ERROR_NETWORK = 1;
    private static final int ERROR_NO_INVENTORY = 2;
    private static final int ERROR_PARSE = 3;

    static final OkHttpClient HTTP = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdLoaderListener listener;

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public void load(String request) {
        Request httpRequest;
        try {
            httpRequest = new Request.Builder().url(request).get().build();
        } catch (IllegalArgumentException e) {
            answer(null, ERROR_NETWORK);
            return;
        }
        HTTP.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null, ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response reply = response) {
                    if (!reply.isSuccessful()) {
                        answer(null, reply.code());
                        return;
                    }
                    String body = reply.body().string().trim();
                    Bundle ad = body.startsWith("{") ? fromJson(new JSONObject(body)) : fromVast(body);
                    answer(ad, ad == null ? ERROR_NO_INVENTORY : 0);
                } catch (IOException e) {
                    answer(null, ERROR_NETWORK);
                } catch (Exception e) {
                    answer(null, ERROR_PARSE);
                }
            }
        });
    }

    private void answer(Bundle ad, int errorCode) {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad != null) {
                listener.onAdLoaded(this, ad);
            } else {
                listener.onAdLoadingError(this, errorCode);
            }
        });
    }

    private static Bundle fromJson(JSONObject json) throws Exception {
        Bundle ad = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).getString(i));
                }
                ad.putStringArrayList(key, list);
            } else {
                ad.putString(key, String.valueOf(value));
            }
        }
        return ad;
    }

    /** The ad of a VAST document, or null when it holds none. */
    private static Bundle fromVast(String xml) throws Exception {
        Document vast = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        if (vast.getElementsByTagName("Ad").getLength() == 0) {
            return null;
        }
        Bundle ad = new Bundle();
        NodeList media = vast.getElementsByTagName("MediaFile");
        Element chosen = null;
        for (int i = 0; i < media.getLength(); i++) {
            Element file = (Element) media.item(i);
            if (chosen == null || (file.getAttribute("type").startsWith("audio") && !chosen.getAttribute("type").startsWith("audio"))) {
                chosen = file;
            }
        }
        if (chosen != null) {
            ad.putString("mime_type", chosen.getAttribute("type"));
            ad.putString("url", chosen.getTextContent().trim());
        }
        ArrayList<String> impressions = new ArrayList<>();
        NodeList trackers = vast.getElementsByTagName("Impression");
        for (int i = 0; i < trackers.getLength(); i++) {
            impressions.add(trackers.item(i).getTextContent().trim());
        }
        ad.putStringArrayList("impression_urls", impressions);
        return ad;
    }
}
