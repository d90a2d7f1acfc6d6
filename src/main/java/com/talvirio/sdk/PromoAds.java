/*
 * Loads at most one promo ad per placement and keeps it in a synchronized map keyed by placement
 * id. hasAvailableAd and getPromoAd read from that map. A load needs the SDK to be initialised
 * first, because it takes the app key, token and geo from the default context. A later load that
 * reaches the cache step replaces the ad stored for that placement. Clicks and impressions both go
 * through track, which posts their links through the postback context and does nothing when that
 * context is absent.
 */
package com.talvirio.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talvirio.sdk.ads.c.e.a_2;
import com.talvirio.sdk.ads.cache.CacheCallback;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.HtmlCacheTask;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.core.util.AdClickOpener;
import com.talvirio.sdk.entity.KSResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.request.BaseRequest;
import com.talvirio.sdk.network.request.body.RequestBody;
import com.talvirio.sdk.network.request.body.ResponseBody;
import com.talvirio.sdk.network.response.ApiResponse;
import com.talvirio.sdk.network.util.JsonUtil;
import com.talvirio.sdk.network.util.RequestFactory;
import com.talvirio.sdk.setting.constants.SettingConstants;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Promo (cross-promotion) ads: a placement's ad comes from the promo server, its creative is
 * downloaded into the placement's cache, its impressions and clicks are sent to its tracking
 * links, and a click opens the promoted app's store page.
 */
public class PromoAds {

    /**
     * These negative codes cover failures detected here. When the server itself fails, its own
     * error number is passed on instead.
     */
    public static final int ERROR_NOT_INIT = -10;
    public static final int ERROR_NO_AD = -11;
    public static final int ERROR_CACHE = -12;

    private static final String TAG = "PromoAds";

    private static final String STORE_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    // the last loaded ad of each placement
    private static final Map<String, PromoAd> ADS = Collections.synchronizedMap(new HashMap<String, PromoAd>());

    /**
     * Asks the server for the placement's ad and caches its creative; the listener hears the
     * result on the main thread. An ad whose creative fails to cache is kept, not available.
     */
    public static void loadPromoAds(final String pid, final a_2 listener) {
        final BaseContext mainContext = ContextProxy.getDefaultContext();
        // Without a context or its app info there is no key or token to send, so the load ends at
        // once with ERROR_NOT_INIT.
        if (mainContext == null || mainContext.getAppInfo() == null) {
            listener.a(ERROR_NOT_INIT, "sdk not initialised");
            return;
        }
        SDKRequestEntity entity = new SDKRequestEntity();
        entity.initRequestEntity(mainContext.getContext(), mainContext.getAppInfo().getAppkey(), pid,
                mainContext.getAppInfo().getToken());
        entity.setGeo(mainContext.getGeo());
        // This anonymous subclass fixes the wire format: the request entity goes out as plain
        // JSON, and the reply is parsed as a KSResponseEntity of PromoAd.
        BaseRequest<SDKRequestEntity, PromoAd> request = new BaseRequest<SDKRequestEntity, PromoAd>(mainContext, SettingConstants.PROMO_URL) {
            @Override
            protected KSResponseEntity<PromoAd> parseResponse(ResponseBody<PromoAd> responseBody) {
                // The anonymous TypeToken subclass keeps the full generic type available to Gson
                // at runtime, which a plain class literal cannot do.
                return responseBody.parse(new TypeToken<KSResponseEntity<PromoAd>>() {
                });
            }

            @Override
            protected String serializeRequest(RequestBody<SDKRequestEntity> requestBody) {
                return JsonUtil.toJson(requestBody.getData());
            }
        };
        request.setFactory(RequestFactory.getInstance());
        request.execute(entity, new ApiCallback<PromoAd>() {
            @Override
            public void onSuccess(ApiResponse<PromoAd> response) {
                final PromoAd ad = response.getData();
                // A reply with no ad, or with an empty creative URL, counts as no fill, and
                // nothing is stored.
                if (ad == null || TextUtils.isEmpty(ad.getAdSourceUrl())) {
                    listener.a(ERROR_NO_AD, "no promo ad");
                    return;
                }
                // The placement id and the load flag are set before caching, so the stored ad
                // carries them whether or not the cache succeeds.
                ad.setPlacementId(pid);
                ad.setLoadSuccess(true);
                new HtmlCacheTask(pid).execute(mainContext.getContext(), ad.getAdSourceUrl(), new CacheCallback() {
                    @Override
                    public void onResult(String path, String unused) {
                        // "-1" is the cache layer's failure value; any other value is taken as the
                        // local file path.
                        ad.setCacheSuccess(!"-1".equals(path));
                        ad.setAdSourceCachePath(ad.isCacheSuccess() ? path : null);
                        // The ad is stored in both cases, so getPromoAd can return an ad whose
                        // cache failed, while hasAvailableAd reports false for it.
                        ADS.put(pid, ad);
                        if (ad.isCacheSuccess()) {
                            listener.a();
                        } else {
                            listener.a(ERROR_CACHE, "promo creative cache failed");
                        }
                    }
                });
            }

            @Override
            public void onFailure(ApiResponse<PromoAd> response) {
                AdLogger.log(TAG, "load failed pid:" + pid + ",code:" + response.getErrNum() + ",message:" + response.getMessage());
                // The server's error number and message reach the listener unchanged.
                listener.a(response.getErrNum(), response.getMessage());
            }
        });
    }

    /**
     * This is true only after a load has both fetched the ad and cached its creative.
     */
    public static boolean hasAvailableAd(String pid) {
        PromoAd ad = ADS.get(pid);
        return ad != null && ad.isCacheSuccess();
    }

    public static PromoAd getPromoAd(String pid) {
        return ADS.get(pid);
    }

    /**
     * Sends the click tracking link and opens the promoted app in the store, or its store web
     * page when no store app handles the link.
     */
    public static void adClick(final Context context, PromoAd ad) {
        if (ad == null) {
            return;
        }
        // The click is tracked before any open attempt, so it is sent even when there is no
        // package to open.
        track(ad.getClickTrackLink(), null);
        final String packageName = ad.getAdPackageName();
        if (TextUtils.isEmpty(packageName)) {
            AdLogger.log(TAG, "click: no promoted app to open");
            return;
        }
        // Tries the store app link first. If that fails, the web page is opened with no listener,
        // so a failure of that second attempt is not reported.
        AdClickOpener.open(context, new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                AdLogger.log(TAG, "store opened for " + packageName);
            }

            @Override
            public void openFailed(int code, String msg) {
                AdClickOpener.open(context, null, 10, STORE_WEB_URL + packageName);
            }
        }, 10, STORE_URL + packageName);
    }

    /**
     * Sends the impression tracking link and each of the extra impression trackers.
     */
    public static void adImpression(Context context, PromoAd ad) {
        // A null ad sends nothing.
        if (ad != null) {
            track(ad.getImpressionTrackLink(), ad.getImpressionTracks());
        }
    }

    private static void track(String link, List<String> links) {
        // The postback context is looked up by name on every call. If it is missing, both the
        // single link and the list are skipped.
        PostBackContext postBack = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBack == null) {
            AdLogger.log(TAG, "tracking skipped: sdk not initialised");
            return;
        }
        // An empty single link is skipped, but the list is always handed on; for clicks that list
        // is null.
        if (!TextUtils.isEmpty(link)) {
            postBack.postbackTracking(link);
        }
        postBack.postbackTracking(links);
    }
}
