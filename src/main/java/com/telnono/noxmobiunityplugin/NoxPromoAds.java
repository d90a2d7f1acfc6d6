/*
 * Thin Unity wrapper over the PromoAds SDK. It loads promo ads by placement id, checks for and
 * fetches them, and forwards click and impression reports with UnityPlayer.currentActivity. It can
 * also turn a PromoAd into a JSON string or into a file path that can be played. Load results pass
 * from the SDK's a_2 callback straight to the given listener, without posting to the UI thread.
 * getUrl copies the ad's cached file so that a path ending in .mp4 can be returned.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.PromoAds;
import com.talvirio.sdk.ads.c.e.a_2;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.export.entity.AdSize;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoxPromoAds{

    //#region Singleton
    private static NoxPromoAds instance;
    /**
     * Creates one shared instance the first time it is called.
     */
    public static NoxPromoAds getInstance() {
        if (instance == null) {
            instance = new NoxPromoAds();
        }
        return instance;
    }
    //#endregion

    public void loadPromoAds(String placementId, PromoAdsLoadListener listener) {
        // a_2's no-argument a() maps to loadSuccess, and a(int, String) maps to failed with the
        // SDK's code and message.
        PromoAds.loadPromoAds(placementId, new a_2() {
            @Override
            public void a() {
                listener.loadSuccess();
            }

            @Override
            public void a(int code, String msg) {
                listener.failed(code, msg);
            }
        });
    }

    public void loadPromoAds(String placementId, int width, int height, int fixedSize, PromoAdsLoadListener listener) {
        AdSize size = new AdSize();
        size.setHeight(height);
        size.setWidth(width);
        size.setFixedSize(fixedSize);
        PromoAds.loadPromoAds(placementId, new a_2() {
            @Override
            public void a() {
                listener.loadSuccess();
            }

            @Override
            public void a(int code, String msg) {
                listener.failed(code, msg);
            }
        });
    }

    /**
     * Both this check and getPromoAd are keyed by the same placement id used to load.
     */
    public boolean isAvailable(String placementId) {
        return PromoAds.hasAvailableAd(placementId);
    }

    public void adClick(PromoAd ad) {
        PromoAds.adClick(UnityPlayer.currentActivity, ad);
    }

    public void adImpression(PromoAd ad) {
        PromoAds.adImpression(UnityPlayer.currentActivity, ad);
    }

    public PromoAd getPromoAd(String placementId) {
        return PromoAds.getPromoAd(placementId);
    }

    public String adInfo(PromoAd adInfo) {
        // Builds a flat JSON object of the ad's fields, with impressionTracks as an array. If any
        // put throws, the keys added before it are still returned.
        JSONObject result = new JSONObject();
        try {
            result.put("clickTrackLink", adInfo.getClickTrackLink());
            result.put("impressionTrackLink", adInfo.getImpressionTrackLink());
            JSONArray impTracks = new JSONArray();
            for (String track: adInfo.getImpressionTracks()) {
                impTracks.put(track);
            }
            result.put("impressionTracks", impTracks);

            result.put("adSourceUrl", adInfo.getAdSourceUrl());
            result.put("adSourceType", adInfo.getAdSourceType());
            result.put("adName", adInfo.getAdName());
            result.put("adPackageName", adInfo.getAdPackageName());
            result.put("adSourceCachePath", adInfo.getAdSourceCachePath());
            result.put("isLoadSuccess", adInfo.isLoadSuccess());
            result.put("isCacheSuccess", adInfo.isCacheSuccess());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Copies the cached file to a path ending in ".mp4" on every call and returns the copy's path,
     * or null when the copy failed.
     */
    public String getUrl(PromoAd adInfo) {
        String path = adInfo.getAdSourceCachePath();
        File source = new File(path);
        // For a cache path p, the copy is p + ".mp4" next to the original. FileOutputStream
        // truncates the file, so any earlier copy is overwritten.
        File dest = new File(path + ".mp4");

        try {
            copyFileUsingFileStreams(source, dest);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return dest.getPath();
    }

    public String getAdName(PromoAd adInfo) {
        return adInfo.getAdName();
    }

    /**
     * Copies in 1024-byte chunks and writes only the bytes each read returned, until read signals
     * end of stream with -1.
     */
    private static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // If the source cannot be opened, the output file is never created and the IOException
            // passes up to getUrl, which returns null.
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            // Both streams are closed in finally, so they are released whether the copy finishes
            // or throws.
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

}
