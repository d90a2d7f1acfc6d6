/*
 * Keeps one cached ad per placement so it can be shown without a network, and sends the tracking
 * recorded while offline once one is back. startOfflineAd checks the remote config, records the
 * placement's spec in cacheInfos, then either requests a bid through loadDspAd or, when the store
 * already has an available ad, schedules an update at its expire time. A bid result goes to
 * cacheAds, which fetches a file and then either parses VAST and downloads its media through
 * cacheFiles or preloads HTML in a web view; both success paths mark the ad ready in
 * OfflineAdStore, flush pending tracking and schedule the next update. Failures go through
 * loadWhenNetworkReady, which retries with doubling delays on the main looper while the network is
 * up and otherwise ends the load cycle. The show methods read the stored entity and cached file
 * and wrap the caller's listener, so each impression or click is either tracked at once or
 * recorded in the store for later.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.cache.CacheCallback;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.DspWebViewFactory;
import com.talvirio.sdk.ads.web.HtmlCacheTask;
import com.talvirio.sdk.ads.web.OfflineAdLoadListener;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.ads.web.OfflineCacheResult;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.ads.web.WebEventListener;
import com.talvirio.sdk.ads.web.store.OfflineAdEntity;
import com.talvirio.sdk.ads.web.store.OfflineAdStore;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.internal.utils.DisplayUtils;
import com.talvirio.sdk.core.util.IdGenerator;
import com.talvirio.sdk.internal.utils.NetworkUtils;
import com.talvirio.sdk.internal.utils.ThreadPoolManager;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKDeviceEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The logical management class of dsp offline ads
 */
public class OfflineAdManager {

    private static final String TAG = "[OfflineAdManager] ";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static OfflineAdManager instance;

    /**
     * Posts scheduleUpdate's expiry runnables to the main thread; scheduleUpdate re-creates it if
     * it is ever null.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper());

    // Both written by getOfflineAd's pool thread while the main looper's callbacks, retries and
    // refreshCaches read or write them.
    private Map<String, Boolean> loadingMap = new ConcurrentHashMap<>();

    /**
     * Spec per placement id, saved by each startOfflineAd call that passes the config check, so
     * refreshCaches can reload a placement with the same type and size. Entries are replaced by
     * later calls and never removed in this class.
     */
    private Map<String, OfflineAdSpec> cacheInfos = new ConcurrentHashMap<>();

    /**
     * Runs scheduleRetry's delayed reloads on the main looper, so loadDspAd runs on the main
     * thread for retries and on the pool thread for first loads.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Last retry delay in seconds per placement; scheduleRetry doubles it and resetLoading removes
     * it, so the next failure chain starts again at 2 s.
     */
    private Map<String, Integer> retryIntervals = new HashMap<>();

    /**
     * In-memory ready mark: set true by isReady on a hit, false by setNotReady, and removed when a
     * show method runs; read only by isMarkedReady.
     */
    private Map<String, Boolean> readyMap = new HashMap<>();

    /**
     * Wrapped listener per placement from createInterstitialListener. showVastAd's callbacks look
     * it up when each event fires, so a later set or clear changes which listener they reach.
     */
    private Map<String, OnInterstitialShowListener> interstitialListeners = new HashMap<>();

    /**
     * Format the caller asks for; startOfflineAd maps each value to a BidContext bid type before
     * any load.
     */
    public enum AdFormat {
        BANNER,
        NATIVE,
        INTERSTITIAL,
        REWARD
    }

    /**
     * The null check and assignment are not synchronized; the instance holds all the maps below,
     * so every caller must share it.
     */
    public static OfflineAdManager getInstance() {
        if (instance == null) {
            instance = new OfflineAdManager();
        }

        return instance;
    }

    /**
     * Delegates to OfflineAdStore; the answer decides between loading and scheduling an update in
     * startOfflineAd and is what isReady reports.
     */
    private boolean isAvailable(String placementId) {
        boolean ret = OfflineAdStore.getInstance().isAvailable(placementId);
        AdLogger.log(TAG + "isAvailable process:" + Process.myPid() + ",available:" + ret);

        return ret;
    }

    /**
     * A missing key or a null value both count as not loading.
     */
    private boolean isLoading(String placementId) {
        if (loadingMap.containsKey(placementId)) {
            Boolean value = loadingMap.get(placementId);
            if (value != null) {
                return value;
            }
        }
        return false;
    }

    /**
     * Ends a load cycle: clears the loading flag and drops the retry delay, so refreshCaches may
     * load the placement again and a new failure waits 2 s.
     */
    private void resetLoading(String placementId) {
        if (retryIntervals.containsKey(placementId)) {
            retryIntervals.remove(placementId);
        }
        loadingMap.put(placementId, false);
    }

    /**
     * Sets the loading flag before the asynchronous bid request so refreshCaches skips this
     * placement meanwhile. The flag stays true across scheduled retries, since scheduleRetry does
     * not touch it.
     */
    private void loadDspAd(final int adType, final AdSize size, final String placementId) {
        loadingMap.put(placementId, true);

        FirebaseLog.getInstance().trackOfflineRequest(-1, placementId, "");

        // Without the bid context the flag is cleared at once and nothing is retried.
        final BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (bidContext != null) {
            AdLogger.log(TAG + "work for pid:" + placementId + ",loadDspAd start");
            AdLogger.log(TAG + "loadDspAd process:" + Process.myPid());
            OnBidResponseListener onBidResponseListener = new OnBidResponseListener() {
                @Override
                public void onSuccess(SDKBidResponseEntity bidResponse) {
                    AdLogger.log(TAG + "work for pid:" + placementId + ",loadDspAd success");

                    List<OfflineAdConfig> adDatas = bidResponse.getAdDatas();
                    if (adDatas != null && adDatas.size() > 0) {
                        // parse ads and cache
                        boolean cached = cacheAds(placementId, adDatas, adType, size);
                        // False means a missing context, an empty list or no cache file; the
                        // request is then retried while the network is available.
                        if (!cached) {
                            FirebaseLog.getInstance().trackOfflineRequest(0, placementId, "cache failed");

                            loadWhenNetworkReady(bidContext.getContext(), adType, size, placementId);
                        } else {
                            // True only means the file was obtained and the preload began; the
                            // preload reports later through its own callbacks.
                            FirebaseLog.getInstance().trackOfflineRequest(1, placementId, "");

                            AdLogger.log(TAG, "reset loading status11111");
                            // The loading flag is cleared here while the preload may still be
                            // running; a preload failure starts a retry chain again through
                            // loadWhenNetworkReady.
                            resetLoading(placementId);
                        }
                    } else {
                        // no ads
                        FirebaseLog.getInstance()
                                .trackOfflineRequest(0, placementId, "ads null");
                        // An empty bid is final for this cycle: the flag is cleared and no retry
                        // is scheduled.
                        resetLoading(placementId);
                    }
                }

                // Every bid failure goes to loadWhenNetworkReady, using the bid context's own
                // Context for the network check.
                @Override
                public void onFailed(SDKBidResponseEntity bidResponseEntity,
                                     int errorCode, String message) {
                    AdLogger.log(TAG + "work for pid:" + placementId + ",loadDspAd failed code:" + errorCode
                            + ",message:" + message);

                    FirebaseLog.getInstance()
                            .trackOfflineRequest(0, placementId, errorCode + message);

                    loadWhenNetworkReady(bidContext.getContext(), adType, size, placementId);
                }
            };
            bidContext.getBidResponse(true, placementId, size, onBidResponseListener);
        } else {
            AdLogger.log(TAG, "reset loading status2222");
            loadingMap.put(placementId, false);
        }
    }

    /**
     * Retrying is useful only with a network; offline it ends the cycle so a later startOfflineAd,
     * isReady or expiry update can start over.
     */
    private void loadWhenNetworkReady(Context context, int adType, AdSize size, String placementId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            scheduleRetry(adType, size, placementId);
        } else {
            resetLoading(placementId);
        }
    }

    /**
     * Sends tracking for impressions and clicks counted in the store while offline. The entity
     * list is read under this object's lock, but the posting runs later on the pool thread,
     * outside it.
     */
    public synchronized void postbackPendingTracking() {
        final PostBackContext postBackContext = (PostBackContext) ContextProxy.
                getNoxContext("aiad_postback_context");
        if (postBackContext == null) {
            return;
        }

        final List<OfflineAdEntity> adInfos = OfflineAdStore.getInstance().getAllAds();
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (adInfos != null && adInfos.size() > 0) {
                    for (OfflineAdEntity adEntity : adInfos) {
                        int impTimes = adEntity.getImpressionCount();
                        int clickTimes = adEntity.getClickCount();

                        AdLogger.log(TAG + "work for pid:" + adEntity.getPlacementId()
                                + ",checkAndPostbackTracking impTimes:" + impTimes + ",clickTimes:" + clickTimes);

                        if (impTimes > 0) {
                            // The store's impression count is reset before the URLs are posted;
                            // the loop below uses the count read from the entity snapshot.
                            OfflineAdStore.getInstance().resetImpressions(adEntity.getPlacementId());

                            String impUrls = adEntity.getImpressionUrls();
                            String impUrl = adEntity.getImpressionUrl();
                            // The loop runs only for a non-empty list; each pass posts the single
                            // impression URL and then the whole list, so impTimes 3 with a list of
                            // "a,b" posts impUrl, a and b three times each.
                            if (!TextUtils.isEmpty(impUrls)) {
                                String[] urls = impUrls.split(",");
                                for (int i = 0; i < impTimes; i++) {
                                    postBackContext.postbackTracking(impUrl);
                                    postBackContext.postbackTracking(Arrays.asList(urls));

                                    FirebaseLog.getInstance().trackOfflineImpTracking(
                                            adEntity.getPlacementId(), "delaytime");
                                }
                            }
                        }

                        if (clickTimes > 0) {
                            // Same reset-then-post order as impressions, for clicks.
                            OfflineAdStore.getInstance().resetClicks(adEntity.getPlacementId());

                            String clickUrls = adEntity.getClickUrls();

                            // Clicks post only the comma-separated click list; clickTimes 2 with
                            // "c,d" posts c and d twice each.
                            if (!TextUtils.isEmpty(clickUrls)) {
                                String[] urls = clickUrls.split(",");
                                for (int i = 0; i < clickTimes; i++) {
                                    postBackContext.postbackTracking(Arrays.asList(urls));

                                    FirebaseLog.getInstance().trackOfflineClickTracking(
                                            adEntity.getPlacementId(), "delaytime");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Real-time impression path: posts only the single impression URL; a missing postback context
     * or an empty URL sends nothing.
     */
    public void postbackTracking(OfflineAdInfo adInfo) {
        final PostBackContext postBackContext = (PostBackContext) ContextProxy.
                getNoxContext("aiad_postback_context");
        if (postBackContext == null) {
            return;
        }

        String impressionUrl = adInfo.getImpressionUrl();
        if (!TextUtils.isEmpty(impressionUrl)) {
            postBackContext.postbackTracking(impressionUrl);
        }
    }

    /**
     * Moves startOfflineAd onto the thread pool, so the bid request, store reads and any immediate
     * expiry update run off the caller's thread.
     */
    public void getOfflineAd(final AdFormat format, final AdSize size, final String placementId) {
        AdLogger.log(TAG + "get offline ad process:" + Process.myPid());
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                startOfflineAd(format, size, placementId);
            }
        });
    }

    public void startOfflineAd(AdFormat format, AdSize size, String placementId) {
        AdLogger.log(TAG + "work for pid:" + placementId + ",startOfflineAd");
        AdLogger.log(TAG + "startOfflineAd process:" + Process.myPid());

        // BID_NONE remains only if no case matches; a null format throws in the switch.
        int adType = BidContext.BID_NONE;
        switch (format) {
            case BANNER:
                adType = BidContext.BID_BANNER;
                break;
            case NATIVE:
                adType = BidContext.BID_NATIVE;
                break;
            case INTERSTITIAL:
                adType = BidContext.BID_INTERSTITIAL;
                break;
            case REWARD:
                adType = BidContext.BID_REWARD_VIDEO;
                break;
        }

        // With offline ads switched off by remote config, this call saves no spec, starts no load
        // and schedules nothing.
        boolean adEnable = RCConfigManager.getInstance().isOfflineEnable(placementId);
        if (!adEnable) {
            AdLogger.log(TAG + "work for pid:" + placementId + ",startOfflineAd rc turn off");
            return;
        }


        // The spec is saved before the context and network checks, so even a call made offline
        // lets a later refreshCaches load this placement.
        saveCacheInfo(placementId, adType, size);

        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null) return;

        Context context = mainContext.getContext();
        if (context == null) return;

        // Offline, neither a load nor an update is started by this call.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // An available ad is kept until its expire time, when scheduleUpdate deletes its files and
        // calls refreshCaches for a new one.
        boolean available = isAvailable(placementId);
        if (!available) {
            AdLogger.log(TAG + "work for pid:" + placementId + ",startOfflineAd ad not available,load new one");
            loadDspAd(adType, size, placementId);
        } else {
            AdLogger.log(TAG + "work for pid:" + placementId + ",startOfflineAd ad available,wait for update");
            scheduleUpdate(placementId, OfflineAdStore.getInstance().getExpireTime(placementId));
        }
    }

    /**
     * Loads every recorded placement that is neither loading nor available. Called by isReady on a
     * miss and by each expiry update; iterating the ConcurrentHashMap key set does not throw if
     * another thread adds a spec meanwhile.
     */
    public void refreshCaches() {
        if (cacheInfos == null || cacheInfos.size() <= 0) {
            return;
        }

        for (String mapKey : cacheInfos.keySet()) {
            OfflineAdSpec spec = cacheInfos.get(mapKey);
            if (spec != null) {
                AdSize size = spec.getSize();
                int type = spec.getType();
                String placementId = spec.getName();
                // The map key goes to isAvailable and the spec name to loadDspAd; saveCacheInfo
                // sets both to the same placement id.
                if (!isLoading(placementId) && !isAvailable(mapKey)) {
                    loadDspAd(type, size, placementId);
                }
            }
        }
    }

    /**
     * Replaces any earlier spec, so the latest type and size are what refreshCaches reloads with.
     */
    private void saveCacheInfo(String placementId, int type, AdSize size) {
        OfflineAdSpec spec = new OfflineAdSpec();
        spec.setName(placementId);
        spec.setSize(size);
        spec.setType(type);

        cacheInfos.put(placementId, spec);
    }

    /**
     * Example: with no stored interval the first retry waits 2 s; without a resetLoading in
     * between, later ones wait 4, 8, then 16 s. Seconds are multiplied by 1000 for postDelayed's
     * milliseconds.
     */
    private void scheduleRetry(final int type, final AdSize size, final String placementId) {
        // retry delay in seconds, doubled on every retry
        int interval = 2;
        if (retryIntervals.containsKey(placementId)) {
            Integer oldInterval = retryIntervals.get(placementId);
            if (oldInterval != null) {
                interval = oldInterval * 2;
            }
        }
        retryIntervals.put(placementId, interval);

        // Each retry re-enters loadDspAd, which sets the loading flag again and makes a fresh bid
        // request.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDspAd(type, size, placementId);
            }
        }, interval * 1000);
    }

    /**
     * Only the first ad config in the list is used. The cache file is placed under
     * "Telnono/cache/<placementId>", which is the directory deleteCache removes.
     */
    private boolean cacheAds(String placementId, List<OfflineAdConfig> adVAList, int adType, AdSize size) {
        AdLogger.log(TAG + "work for pid:" + placementId + ",cacheAds start");

        // A missing context or an empty list is a cache failure, which loadDspAd turns into a
        // retry.
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null || adVAList == null || adVAList.size() == 0) {
            FirebaseLog.getInstance()
                    .trackOfflineCacheError(placementId, "params null");
            return false;
        }

        Context context = mainContext.getContext();
        if (context == null) {
            FirebaseLog.getInstance()
                    .trackOfflineCacheError(placementId, "context null");
            return false;
        }

        OfflineAdConfig configVA = adVAList.get(0);
        AdLogger.log("telnono" , "cacheAds expireTime:" + configVA.getExpireTime());

        String videoUrl = configVA.getVideoUrl();


        // The config's video URL is fetched into a per-placement cache directory; a null file ends
        // with false.
        File cacheFile = FileCacheManager.getInstance(context).
                getCacheFile(placementId, FileCacheManager.CACHE_DIR + placementId, videoUrl);
        if (cacheFile != null) {
            // The cached path is stored on the config before the preload, so the config later
            // saved to the store carries it.
            configVA.setCachedFilePath(cacheFile.getPath());

            // Template type 2 goes through parseVastAgreement; every other value preloads HTML in
            // a web view.
            if (configVA.getTemplateType() == 2) {
                parseVastAgreement(context, adType, placementId, configVA, videoUrl, size);
            } else {
                preLoadHtml(context, placementId, configVA, adType, size);
            }
        } else {
            AdLogger.log(TAG + "work for pid:" + placementId + ",cacheAds cached failed file is null");

            FirebaseLog.getInstance()
                    .trackOfflineCacheError(placementId, "cache file null");
            return false;
        }

        // Returned before the asynchronous preload finishes; its outcome arrives later through the
        // parse and cache callbacks.
        return true;
    }

    /**
     * Uses the requested size only when both sides are non-zero; otherwise the device size, so a
     * 320 x 0 request parses with the device's full width and height.
     */
    private void parseVastAgreement(final Context context, final int adType, final String placementId,
                                    final OfflineAdConfig configVA, String videoUrl, final AdSize size) {
        int w, h;
        if (size != null && size.getWidth() != 0 && size.getHeight() != 0) {
            w = size.getWidth();
            h = size.getHeight();
        } else {
            SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
            w = deviceEntity.getW();
            h = deviceEntity.getH();
        }
        final AgreementAdSize agreementAdSize = new AgreementAdSize(w, h);
        // The parser gets the config's video URL, not the cached file path set above.
        AgreementManager.getInstance().parseAgreementData(agreementAdSize, videoUrl, new AgreementParseListener() {
            @Override
            public void onStartParse() {

            }

            @Override
            public void onParseSuccess(VastEntity vastEntity) {
                configVA.setVastEntity(vastEntity);
                preLoadVast(context, adType, placementId, configVA, size,
                        agreementAdSize.getWidth(), agreementAdSize.getHeight());
            }

            // A parse failure retries the whole bid while the network is up.
            @Override
            public void onParseFailed() {
                AdLogger.log(TAG + "work for pid:" + placementId + ",parse Vast onAdLoadFailed");

                FirebaseLog.getInstance()
                        .trackOfflinePreLoadResult(0, placementId);

                loadWhenNetworkReady(context, adType, size, placementId);
            }

            // Start and cancel do nothing, so a cancelled parse neither stores an ad nor schedules
            // a retry.
            @Override
            public void onParseCanceled() {

            }
        });
    }

    /**
     * The width and height passed in are the size used for parsing, and they are what gets stored
     * on the config.
     */
    private void preLoadVast(final Context context, final int adType, final String placementId,
                             final OfflineAdConfig configVA, final AdSize size,
                             final int width, final int height) {
        VastEntity vastEntity = configVA.getVastEntity();

        // Caches the chosen media file and the companion image (when the ad has one), in that order.
        String videoUrl = vastEntity.getCurrentMediaFile().getMediaFile();
        String imgUrl = vastEntity.getCurrentCompanionAd().getImgUrl();
        List<String> urls = new ArrayList<>();
        urls.add(videoUrl);
        if (imgUrl != null) urls.add(imgUrl);
        // Failure re-enters the retry chain; success stores the ad and schedules its expiry
        // update.
        cacheFiles(context, placementId, urls, new WebEventListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onCachedFailed() {
                AdLogger.log(TAG + "work for pid:" + placementId + ",preLoadVast onAdLoadFailed");

                FirebaseLog.getInstance()
                        .trackOfflinePreLoadResult(0, placementId);

                loadWhenNetworkReady(context, adType, size, placementId);
            }

            @Override
            public void onLoadFinished() {

            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            @Override
            public void onClick(String url) {

            }

            @Override
            public void onCachedSuccess(OfflineCacheResult result) {
                AdLogger.log(TAG + "work for pid:" + placementId + ",preLoadVast onAdLoadSuccess");

                FirebaseLog.getInstance()
                        .trackOfflinePreLoadResult(1, placementId);

                // Cached URLs and file paths arrive comma-joined from cacheFiles; showVastAd later
                // matches comma-split parts against IdGenerator ids, the same ids cacheFiles puts
                // in file names.
                configVA.setCachedUrls(result.getCachedUrls());
                configVA.setCachedFilePaths(result.getCachedFilePaths());
                configVA.setAutoClose(true); //dsp automatically closes the ad
                configVA.setWidth(width);
                configVA.setHeight(height);
                //post back unfinished tracking
                postbackPendingTracking();

                //set cache info
                OfflineAdStore.getInstance().markReady(placementId);
                OfflineAdStore.getInstance().saveConfig(placementId, configVA);
                OfflineAdStore.getInstance().saveUrl(placementId, configVA.getIconUrl());
                OfflineAdStore.getInstance().saveCachedPaths(placementId, configVA.getCachedFilePaths());

                // scheduleUpdate ignores an expire time of 0 or less, so such an ad gets no expiry
                // update.
                scheduleUpdate(placementId, configVA.getExpireTime());
            }
        });
    }

    /**
     * Downloads each URL to cache root + CACHE_DIR + placementId + separator + IdGenerator id +
     * "." + suffix, where suffix is the text after the last dot; a URL ending in "v.mp4" gets a
     * file ending in ".mp4", and one with no dot uses the whole URL as suffix.
     */
    private void cacheFiles(final Context context, final String placementId, final List<String> urls, final WebEventListener listener) {
        // The state of this one download batch.
        final int[] downloadedCount = {0};
        // One-element arrays let the anonymous callbacks change shared values, since captured
        // locals must be effectively final.
        final boolean[] cacheSuccess = {false};
        final Map<String, String> localPaths = new HashMap<>();
        final List<String> cachedUrls = new ArrayList<>();
        final List<String> cachedFilePaths = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String realUrl = urls.get(i);
            int index = realUrl.lastIndexOf(".");
            String suffix = realUrl.substring(index + 1);
            String path = FileCacheManager.getInstance(context).getCacheRoot() + FileCacheManager.CACHE_DIR + placementId
                    + File.separator + IdGenerator.generate(realUrl) + "." + suffix;

            // localPaths is filled before the duplicate check, so a repeated URL still maps to its
            // path.
            localPaths.put(realUrl, path);

            // A URL already in cachedUrls ends the loop, so entries after it are neither
            // downloaded nor counted.
            if (cachedUrls.contains(realUrl)) {
                break;
            }

            cachedUrls.add(realUrl);
            cachedFilePaths.add(path);

            new HtmlCacheTask(placementId).execute(context, realUrl, new CacheCallback() {
                @Override
                public void onResult(String path, String unused) {
                    AdLogger.log(TAG + "downloadFile result:" + path);

                    downloadedCount[0]++;

                    // A download callback with "-1" as the path counts as a failure, reported at
                    // once. Success is reported when every started download has succeeded. The
                    // cacheSuccess flag stops a second notification.
                    if (!"-1".equals(path)) {
                        // Example with two URLs: the first success makes the count 1 of 2 and
                        // reports nothing; the second makes it 2 of 2 and reports success.
                        if (downloadedCount[0] >= cachedUrls.size() && !cacheSuccess[0]) {
                            cacheSuccess[0] = true;
                            AdLogger.log(TAG + "Wow vast cache success");

                            if (listener != null) {
                                OfflineCacheResult result = new OfflineCacheResult();
                                result.setLocalPaths(localPaths);
                                result.setCachedUrls(ListUtils.join(cachedUrls));
                                result.setCachedFilePaths(ListUtils.join(cachedFilePaths));
                                result.setSuccess(true);

                                listener.onCachedSuccess(result);
                            }
                        }
                    } else {
                        if (!cacheSuccess[0]) {
                            cacheSuccess[0] = true;
                            AdLogger.log(TAG + "Wow vast cache failed");

                            if (listener != null) {
                                listener.onCachedFailed();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Preloads the HTML ad in a web view created with "load"; a null view returns without calling
     * either callback.
     */
    private void preLoadHtml(final Context context, final String placementId,
                             final OfflineAdConfig configVA,
                             final int adType, final AdSize size) {
        AdLogger.log(TAG + "work for pid:" + placementId + ",preLoadHtml start");
        AdLogger.log(TAG + "preLoadHtml process:" + Process.myPid());

        final DspHtmlWebView webView = DspWebViewFactory.createWebView(context, placementId, "load");
        if (webView == null) {
            return;
        }

        final OfflineAdLoadListener webAdCallback = new OfflineAdLoadListener() {
            @Override
            public void onCachedSuccess(OfflineCacheResult result) {
                AdLogger.log(TAG + "work for pid:" + placementId + ",preLoadHtml onAdLoadSuccess");
                AdLogger.log(TAG + "preLoadHtml success process:" + Process.myPid());

                FirebaseLog.getInstance()
                        .trackOfflinePreLoadResult(1, placementId);

                // Same storage steps as preLoadVast, except width and height come from the
                // requested size and are left unset when size is null.
                configVA.setCachedUrls(result.getCachedUrls());
                configVA.setCachedFilePaths(result.getCachedFilePaths());
                configVA.setAutoClose(true); //dsp automatically closes the ad
                if (size != null) {
                    configVA.setWidth(size.getWidth());
                    configVA.setHeight(size.getHeight());
                }

                //post back unfinished tracking
                postbackPendingTracking();

                //set cache info
                OfflineAdStore.getInstance().markReady(placementId);
                OfflineAdStore.getInstance().saveConfig(placementId, configVA);
                OfflineAdStore.getInstance().saveUrl(placementId, configVA.getIconUrl());
                OfflineAdStore.getInstance().saveCachedPaths(placementId, configVA.getCachedFilePaths());

                scheduleUpdate(placementId, configVA.getExpireTime());
            }

            @Override
            public void onCachedFailed() {
                AdLogger.log(TAG + "work for pid:" + placementId + ",preLoadHtml onAdLoadFailed");

                FirebaseLog.getInstance()
                        .trackOfflinePreLoadResult(0, placementId);

                // A failed HTML preload retries the whole bid while the network is up.
                loadWhenNetworkReady(context, adType, size, placementId);
            }
        };
        webView.setOfflineAdLoadListener(webAdCallback);
        // The listener is set first, because the load's result reaches this class only through it.
        webView.loadCachedHtml(configVA.getVideoUrl());
    }

    /**
     * Removes the placement's whole cache directory, the same prefix cacheFiles writes under;
     * without a context it does nothing.
     */
    public void deleteCache(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext != null && mainContext.getContext() != null) {
            Context context = mainContext.getContext();
            FileCacheManager.getInstance(context)
                    .deleteFile(FileCacheManager.getInstance(context).getCacheRoot() +
                            FileCacheManager.CACHE_DIR + placementId);
        }
    }

    /**
     * Delay = expireTime - now in ms. For example, an expiry 60000 ms ahead runs the update in 60
     * s. A zero or negative delay updates at once on the calling thread. An ad without an expire
     * time (0) is not updated.
     */
    private void scheduleUpdate(final String placementId, long expireTime) {
        if (expireTime <= 0) {
            return;
        }
        long scheduleTime = expireTime - System.currentTimeMillis();
        if (scheduleTime > 0) {
            AdLogger.log(TAG + "work for pid:" + placementId + ",updateCacheAd after :" + scheduleTime + " ms");
            // Guards against a null handler, though the field starts initialised.
            if (updateHandler == null) {
                updateHandler = new Handler(Looper.getMainLooper());
            }

            // The delayed update runs on the main thread: it removes the files and the wrapped
            // listener, then refreshCaches loads whatever the store reports as unavailable.
            updateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // update expired caches
                    deleteCache(placementId);
                    // Without this, showVastAd callbacks of a show still running could reach the
                    // expired ad's wrapper.
                    clearInterstitialListener(placementId);

                    refreshCaches();
                }
            }, scheduleTime);
        } else {
            // With a delay of 0 or less the same three steps run synchronously before
            // scheduleUpdate returns.
            AdLogger.log(TAG + "work for pid:" + placementId + ",updateCacheAd right now");
            // update expired caches
            deleteCache(placementId);
            //clear show listeners
            clearInterstitialListener(placementId);

            refreshCaches();
        }
    }

    /**
     * Wraps the caller's listener: each event is logged, impressions and clicks also update
     * tracking, then the event goes to the caller's listener when it is not null.
     */
    private OnInterstitialShowListener createInterstitialListener(final Context context, final String placementId,
                                                                  final OfflineAdEntity adEntity,
                                                                  final OnInterstitialShowListener delegation) {
        return new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialImpression");

                FirebaseLog.getInstance().trackOfflineShow(placementId);

                // offline ad is impressed
                if (!NetworkUtils.isNetworkAvailable(context)) { //no network
                    // Offline, the store's invalidate is called; online, the impression URL is
                    // posted at once unless the entity type is 2, whose events reach this wrapper
                    // from showVastAd.
                    OfflineAdStore.getInstance().invalidate(placementId);
                } else {
                    if (adEntity.getType() != 2) {
                        postbackTracking(adEntity); //commit tracking params when has network
                    }
                }

                if (delegation != null) {
                    delegation.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialClick");

                FirebaseLog.getInstance().trackOfflineClick(placementId);

                // offline ad is clicked
                if (!NetworkUtils.isNetworkAvailable(context)) { //no network
                    // A click changes the store only when offline; online the wrapper just logs
                    // and forwards it.
                    OfflineAdStore.getInstance().markClicked(placementId);
                }

                if (delegation != null) {
                    delegation.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                // Close is only logged and forwarded; it changes no store or tracking state.
                AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialClose");

                if (delegation != null) {
                    delegation.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String msg) {
                // Errors are logged, tracked with the code and message joined, then forwarded.
                AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialError code:"
                        + errorCode + ",message:" + msg);

                FirebaseLog.getInstance()
                        .trackOfflineShowError(placementId, errorCode + msg);

                if (delegation != null) {
                    delegation.onInterstitialError(errorCode, msg);
                }
            }
        };
    }

    /**
     * Shows the stored ad: type 2 entities are parsed again and played through AgreementManager,
     * others open OfflineShowActivity with the cached HTML. Errors before the show goes to the
     * caller's listener directly, not to the wrapper.
     */
    public void showOfflineInterstitial(String placementId, OnInterstitialShowListener listener) {
        AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd show start");
        AdLogger.log(TAG + "showOfflineInterstitialAd process:" + Process.myPid());

        // Any show attempt consumes the ready mark, so isMarkedReady is false until isReady finds
        // an ad again.
        if (readyMap.containsKey(placementId)) {
            readyMap.remove(placementId);
        }
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "params null");
            }
            return;
        }

        boolean adEnable = RCConfigManager.getInstance().isOfflineEnable(placementId);
        if (!adEnable) {
            AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd show rc turn off");

            if (listener != null) {
                listener.onInterstitialError(-1, "ad disable");
            }
            return;
        }

        final Context context = mainContext.getContext();
        // The entity's ad id is used as the cache key; filePath holds what readFile returns for
        // that path and is handed to the parser or the activity.
        final OfflineAdEntity adEntity = OfflineAdStore.getInstance().getAdInfo(placementId);
        String videoUrl = adEntity.getAdId();
        String filePath = FileCacheManager.getInstance(context).readFile(FileCacheManager.getInstance(context).getCachePath(videoUrl));

        //reset listeners
        OnInterstitialShowListener interstitialListener = createInterstitialListener(context, placementId
                , adEntity, listener);
        // Registered before the show starts, so the first showVastAd callback can find it.
        setInterstitialListener(placementId, interstitialListener);

        AdLogger.log(TAG + "show offline ad set listener pid:" + placementId + ",listener:" + listener);

        // Type 2 parses with the device size, not the width and height stored on the entity.
        if (adEntity.getType() == 2) {
            SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
            AgreementAdSize agreementAdSize = new AgreementAdSize(deviceEntity.getW(), deviceEntity.getH());
            AgreementManager.getInstance().parseAgreementData(agreementAdSize, filePath, new AgreementParseListener() {
                @Override
                public void onStartParse() {
                    AdLogger.log(TAG, "onStartParse");
                }

                @Override
                public void onParseSuccess(VastEntity vastEntity) {
                    AdLogger.log(TAG, "onParseSuccess");
                    // Parse errors go to the caller's listener; show events go through the wrapper
                    // that showVastAd looks up.
                    showVastAd(context, adEntity, vastEntity, listener);
                }

                @Override
                public void onParseFailed() {
                    AdLogger.log(TAG, "onParseFailed");
                    if (listener != null) {
                        listener.onInterstitialError(-1, "parse vast failed");
                    }
                }

                @Override
                public void onParseCanceled() {
                    AdLogger.log(TAG, "onParseCanceled");
                    if (listener != null) {
                        listener.onInterstitialError(-1, "parse vast canceled");
                    }
                }
            });
        } else {
            AdLogger.log(TAG + "start to show pid:" + placementId);

            // show ad
            Intent intent = new Intent(context, OfflineShowActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("is_offline", true);
            intent.putExtra("ad_html", filePath);
            intent.putExtra("placementId", placementId);
            context.startActivity(intent);
        }
    }

    /**
     * Swaps the VAST media and companion URLs for local files before showing. Each comma-separated
     * part of the entity's media URLs is matched by containing the IdGenerator id of the remote
     * URL; when several parts match, the last one wins.
     */
    private void showVastAd(final Context context, final OfflineAdEntity adEntity,
                            VastEntity vastEntity,
                            final OnInterstitialShowListener listener) {
        final String placementId = adEntity.getPlacementId();
        String mediaUrl = adEntity.getMediaUrls();

        String[] mediaUrlParts = mediaUrl.split(",");
        String videoUrl = vastEntity.getCurrentMediaFile().getMediaFile();
        String imgUrl = vastEntity.getCurrentCompanionAd().getImgUrl();
        String localVideoPath = null, localImgPath = null;
        for (String path : mediaUrlParts) {

            if (path.contains(IdGenerator.generate(videoUrl))) {
                localVideoPath = path;
            }

            if (path.contains(IdGenerator.generate(imgUrl))) {
                localImgPath = path;
            }
        }

        // Only a missing video stops the show; a missing image match leaves localImgPath null, and
        // that null is written as the companion image.
        if (TextUtils.isEmpty(localVideoPath)) {
            if (listener != null) {
                listener.onInterstitialError(-1, "cache file not exist");
            }
            return;
        }

        // These setters change the parsed VastEntity itself, which is then passed to show.
        vastEntity.getCurrentMediaFile().setMediaFile(localVideoPath);
        vastEntity.getCurrentCompanionAd().setImgUrl(localImgPath);

        // Each event looks up the current wrapper, so after clearInterstitialListener the events
        // of this show are dropped.
        AgreementManager.getInstance().show(context, vastEntity, new AgreementShowListener() {
            @Override
            public void onImpression() {
                AdLogger.log(TAG, "onImpression");
                OnInterstitialShowListener offlineInterstitialListener = getInterstitialListener(placementId);
                if (offlineInterstitialListener != null) {
                    offlineInterstitialListener.onInterstitialImpression();
                }
            }

            @Override
            public void onClick(String clickUrl) {
                AdLogger.log(TAG, "onClick");
                FirebaseLog.getInstance().trackVastClick(placementId, clickUrl, "offline");
                OnInterstitialShowListener offlineInterstitialListener = getInterstitialListener(placementId);
                if (offlineInterstitialListener != null) {
                    offlineInterstitialListener.onInterstitialClick();
                }
            }

            @Override
            public void onClose() {
                AdLogger.log(TAG, "onClose");
                OnInterstitialShowListener offlineInterstitialListener = getInterstitialListener(placementId);
                if (offlineInterstitialListener != null) {
                    offlineInterstitialListener.onInterstitialClose();
                }
            }

            @Override
            public void onShowError(int errCode, String errMsg) {
                AdLogger.log(TAG, "onShowError code:" + errCode + ",message:" + errMsg);
                OnInterstitialShowListener offlineInterstitialListener = getInterstitialListener(placementId);
                if (offlineInterstitialListener != null) {
                    offlineInterstitialListener.onInterstitialError(errCode, errMsg);
                }
            }

            // Media finish and end card are only tracked; the interstitial listener has no
            // matching event.
            @Override
            public void onMediaFinish() {
                FirebaseLog.getInstance().trackVastMediaFinish(placementId, "offline");
            }

            @Override
            public void onEndCardShow() {
                FirebaseLog.getInstance().trackVastEndCardShow(placementId, "offline");
            }
        });
    }

    /**
     * Shows the cached HTML inside the given banner view using a web view created with "show".
     * Width and height come from the entity's stored values converted by dpToPx; a converted value
     * of 0 becomes WRAP_CONTENT.
     */
    public void showOfflineBanner(String placementId, NoxBannerView noxBannerView, OnBannerShowListener listener) {
        AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineBannerAd show start");

        if (readyMap.containsKey(placementId)) {
            readyMap.remove(placementId);
        }

        if (noxBannerView == null) {
            if (listener != null) {
                listener.onBannerError(-1, "noxBannerView is null");
            }
            return;
        }

        // The context comes from the banner view, not from MainContext as on the interstitial
        // path.
        final Context context = noxBannerView.getContext();
        if (context == null) {
            if (listener != null) {
                listener.onBannerError(-1, "params null");
            }
            return;
        }

        boolean adEnable = RCConfigManager.getInstance().isOfflineEnable(placementId);
        if (!adEnable) {
            AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineBannerAd show rc turn off");

            if (listener != null) {
                listener.onBannerError(-1, "ad disable");
            }
            return;
        }

        final OfflineAdEntity adEntity = OfflineAdStore.getInstance().getAdInfo(placementId);
        String videoUrl = adEntity.getAdId();
        String filePath = FileCacheManager.getInstance(context).readFile(FileCacheManager.getInstance(context).getCachePath(videoUrl));

        // Any exception while building or attaching the view is reported as "show exception"
        // instead of reaching the caller.
        try {
            int width = (int) DisplayUtils.dpToPx(noxBannerView.getContext(), adEntity.getWidth());
            int height = (int) DisplayUtils.dpToPx(noxBannerView.getContext(), adEntity.getHeight());
            if (width == 0) {
                width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            if (height == 0) {
                height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            final DspHtmlWebView webView = DspWebViewFactory.createWebView(noxBannerView.getContext(), placementId, "show");
            if (webView == null) {
                if (listener != null) {
                    listener.onBannerError(-1, "create webview failed");
                }
                return;
            }

            FirebaseLog.getInstance().trackOfflineWebShow(placementId);
            webView.setOfflineAdShowListener(new OfflineAdShowListener() {
                @Override
                public void onAdImpression() {
                    AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineBannerAd onAdImpression");

                    FirebaseLog.getInstance().trackOfflineInnerShow(placementId);

                    // Offline impressions call the store's invalidate; online ones track a
                    // real-time impression and post the impression URL unless the type is 2.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        //offline ad is impressed
                        OfflineAdStore.getInstance().invalidate(placementId);
                    } else {
                        FirebaseLog.getInstance().trackOfflineImpTracking(placementId, "realtime");
                        if (adEntity.getType() != 2) {
                            postbackTracking(adEntity); //commit tracking params when has network
                        }
                    }

                    if (listener != null) {
                        listener.onBannerImpression();
                    }
                }

                @Override
                public void onAdClick(String clickUrl) {
                    AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineBannerAd onAdClick");

                    FirebaseLog.getInstance().trackOfflineInnerClick(placementId);

                    // Offline clicks are recorded in the store; online ones are only tracked as
                    // real-time clicks.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        //offline ad is clicked
                        OfflineAdStore.getInstance().markClicked(placementId);
                    } else {
                        FirebaseLog.getInstance().trackOfflineClickTracking(placementId, "realtime");
                    }

                    if (listener != null) {
                        listener.onBannerClick();
                    }
                }

                @Override
                public void onAdError(int errCode, String errMsg) {
                    AdLogger.log(TAG + "work for pid:" + placementId + ",showOfflineBannerAd onAdError code:"
                            + errCode + ",message:" + errMsg);

                    if (listener != null) {
                        listener.onBannerError(errCode, errMsg);
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // The web view is centred in the banner and loaded only after it has been added.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            noxBannerView.addView(webView, params);
            webView.loadHtml(filePath);
        } catch (Exception ex) {
            if (listener != null) {
                listener.onBannerError(-1, "show exception");
            }
        }
    }

    // The listener map is also cleared on the pool thread when startOfflineAd finds an expired
    // ad.
    public synchronized void setInterstitialListener(String placementId, OnInterstitialShowListener listener) {
        // Replaces any earlier wrapper; these three listener methods and postbackPendingTracking
        // all lock this object.
        AdLogger.log(TAG + "set show listener pid:" + placementId + ",listener:" + listener);
        interstitialListeners.put(placementId, listener);
    }

    /**
     * Returns null when none is registered, which each showVastAd callback checks.
     */
    public synchronized OnInterstitialShowListener getInterstitialListener(String placementId) {
        AdLogger.log(TAG + "get interstitial show listener pid:" + placementId + ",map:" + interstitialListeners);
        if (interstitialListeners.containsKey(placementId)) {
            return interstitialListeners.get(placementId);
        }

        return null;
    }

    public synchronized void clearInterstitialListener(String placementId) {
        AdLogger.log(TAG + "clear interstitial show listener pid:" + placementId);
        // Removing an absent key does nothing.
        interstitialListeners.remove(placementId);
    }

    /**
     * Checks remote config, then the store; a hit sets the ready mark, a miss calls refreshCaches
     * on the caller's thread, so a later call may find an ad.
     */
    public boolean isReady(String placementId) {
        AdLogger.log(TAG + "isReady process:" + Process.myPid());

        boolean adEnable = RCConfigManager.getInstance().isOfflineEnable(placementId);
        if (!adEnable) {
            AdLogger.log(TAG + "work for pid:" + placementId + ",isReady rc turn off");
            return false;
        }

        boolean isAvailable = isAvailable(placementId);
        FirebaseLog.getInstance().trackOfflineAdAvailable(placementId, isAvailable);

        AdLogger.log(TAG + "work for pid:" + placementId + ",isReady :" + isAvailable);
        if (isAvailable) {
            readyMap.put(placementId, true);
        } else {
            refreshCaches();
        }

        return isAvailable;
    }

    /**
     * Stores false instead of removing the key; isMarkedReady reads both the same way.
     */
    public void setNotReady(String placementId) {
        readyMap.put(placementId, false);
    }

    /**
     * Reads only the in-memory mark, not the store, so it stays true after the store changes until
     * a show method or setNotReady runs.
     */
    public boolean isMarkedReady(String placementId) {
        if (readyMap.containsKey(placementId)) {
            Boolean value = readyMap.get(placementId);
            if (value != null) {
                return value;
            }
        }

        return false;
    }
}
