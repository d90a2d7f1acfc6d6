/*
 * Keeps per-placement state for the SDK's own mediation: which pids have a load in flight, how to
 * repeat each pid's last cache call, and which audio ads are playing. A cache call drops
 * duplicates and keeps any still-ready network ad. Otherwise it starts the SDK's bid and offline
 * sources where the format allows, then walks the ad units through LoadDispatcher.loadUnit, one
 * load at a time, driven by the load callbacks. A success stores the ad in AdCache and notifies
 * waits through AdCacheHelper. Each show takes the ad out of AdCache, falls back where the format
 * allows, and replays the stored cache call after the show or on close, so the next ad starts
 * loading.
 */
package com.talvirio.sdk.mediation;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.talvirio.sdk.ads.ImpressionTracker;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.offline.OfflineAdConfig;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.DspWebViewFactory;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.internal.utils.DisplayUtils;
import com.talvirio.sdk.log.AdLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's own ("Telnono") mediation. A cache call walks the placement's ad units in the
 * server's order and loads through the first adapter that serves the format; the ad lands in
 * AdCache. Banners and interstitials also start the SDK's own DSP bid and its offline ad, which
 * stand in when no adapter has an ad; a native placement with no adapter ad bids for the SDK's own, and
 * the offline ad also stands in for app-open ads. Full-screen ads load again after they close.
 */
public class OwnAdsManager {
    private static final String TAG = "OwnAdsManager";

    private static OwnAdsManager instance;

    /**
     * Holds the pids whose waterfall is running. The pid is removed on every ending: a success,
     * running out of units, either native bid outcome, or the ready-ad shortcut.
     */
    private final Set<String> loading = new HashSet<>();
    /**
     * Holds the last cache call per pid as a runnable. It is replaced even by a call that then
     * returns as a duplicate, and it is replayed with a null listener, so a reload's failure is
     * heard by nobody.
     */
    private final Map<String, Runnable> reloads = new HashMap<>();
    /**
     * Holds the audio ads handed to an adapter to play, keyed by pid, so that releaseAd can find
     * the adapter and pause the right ad.
     */
    private final Map<String, AudioAd> playingAudios = new HashMap<>();

    public static synchronized OwnAdsManager getInstance() {
        if (instance == null) {
            instance = new OwnAdsManager();
        }
        return instance;
    }

    public void cacheBanner(int index, AdSize adSize, String pid, OnAdCacheStartListener listener) {
        cache(2, adSize, pid, 0, listener);
    }

    public void cacheAudio(AdSize adSize, String pid, OnAdCacheStartListener listener) {
        cache(6, adSize, pid, 0, listener);
    }

    public void cacheInterstitial(String pid, OnAdCacheStartListener listener) {
        cache(5, null, pid, 0, listener);
    }

    public void cacheRewardedVideo(String pid, OnAdCacheStartListener listener) {
        cache(3, null, pid, 0, listener);
    }

    /**
     * moveId becomes the template type that the native adapter load receives.
     */
    public void cacheNative(AdSize adSize, String pid, int moveId, OnAdCacheStartListener listener) {
        cache(4, adSize, pid, moveId, listener);
    }

    public void cacheAppOpen(AdSize adSize, String pid, OnAdCacheStartListener listener) {
        cache(7, adSize, pid, 0, listener);
    }

    private void cache(final int adType, final AdSize size, final String pid, final int templateType, OnAdCacheStartListener listener) {
        synchronized (this) {
            // The runnable is stored before the duplicate check, so a second call made while
            // loading still sets the size and template that later reloads use.
            reloads.put(pid, new Runnable() {
                @Override
                public void run() {
                    cache(adType, size, pid, templateType, null);
                }
            });
            // A duplicate call returns without answering its listener; only the call that started
            // the load can hear startFailed.
            if (!loading.add(pid)) {
                return;
            }
        }
        // A network ad that is cached and still ready stays: a new load of its unit would be refused
        // (Unity Ads holds a loaded placement until it is shown) and a lower unit would replace it.
        if (adapterOf(AdCache.getInstance().get(pid)) != null && isReady(pid)) {
            synchronized (this) {
                loading.remove(pid);
            }
            // On this path the listener gets no callback; waits learn about the ad already in
            // AdCache through AdCacheHelper.
            AdCacheHelper.getInstance().onCacheUpdated(pid);
            return;
        }
        // Only banners (2) and interstitials (5) get the SDK's own DSP bid configuration; the pid
        // is passed twice.
        boolean ownAd = adType == 2 || adType == 5;
        if (ownAd) {
            BiddingManager.getInstance().fetchBiddingConfigAsync("Telnono", pid, pid, size);
        }
        // The offline format is BANNER for type 2 and INTERSTITIAL otherwise, so an interstitial
        // (5) and an app-open ad (7) both ask for an interstitial offline ad.
        if (ownAd || adType == 7) {
            OfflineAdManager.getInstance().getOfflineAd(adType == 2 ? OfflineAdManager.AdFormat.BANNER
                    : OfflineAdManager.AdFormat.INTERSTITIAL, size, pid);
        }
        // The waterfall starts at unit 0. A null placement skips every unit and goes straight to
        // the no-unit ending.
        loadNext(adType, pid, CacheConfigManager.getInstance().getPlacement(pid), CacheConfigManager.getInstance().getAdUnits(pid),
                0, size, templateType, listener);
    }

    /**
     * Loads through the first ad unit from index on whose adapter is in the app; a failed load
     * goes on to the next unit. When no unit is left, a native placement bids for the SDK's own ad;
     * any other tells the cache call's listener that nothing fills it.
     */
    private void loadNext(final int adType, final String pid, final PlacementEntity placement, final List<AdUnitEntity> units, int index,
                          final AdSize size, final int templateType, final OnAdCacheStartListener listener) {
        // units.size() is only reached once the placement is known to be non-null.
        for (int i = index; placement != null && i < units.size(); i++) {
            // An ad source S is looked up as the adapter named S + "Adapter"; a unit whose adapter
            // is not in the app is skipped without a load.
            AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(units.get(i).getAdSource() + "Adapter");
            if (adapter == null) {
                continue;
            }
            // next is captured so that a failure resumes after this unit. With units [A with no
            // adapter, B, C], B loads first; if B fails, loadNext starts at 2 and tries C.
            final int next = i + 1;
            // LoadDispatcher keeps no state, so a fresh one per unit is enough.
            new LoadDispatcher().loadUnit(adType, adapter, units.get(i), placement, size, templateType, new AdLoadCallback<NoxAd>() {
                @Override
                public void onExecutorSuccess(NoxAd ad) {
                    // A null ad, as from an empty native list, counts as a failure and moves on to
                    // the next unit.
                    if (ad == null) {
                        onExecutorFailed(-1, "ad null");
                        return;
                    }
                    // The ad is stored before loading is cleared and waits are fired, so a wait
                    // that calls isReady finds it.
                    AdCache.getInstance().put(pid, ad);
                    synchronized (OwnAdsManager.this) {
                        loading.remove(pid);
                    }
                    AdCacheHelper.getInstance().onCacheUpdated(pid);
                }

                @Override
                public void onExecutorFailed(int errorCode, String errorMsg) {
                    AdLogger.log(TAG, "pid:" + pid + " load failed code:" + errorCode + ",message:" + errorMsg);
                    // The next unit is tried on whatever thread the adapter answered on, and each
                    // unit is tried at most once per cache call.
                    loadNext(adType, pid, placement, units, next, size, templateType, listener);
                }
            });
            // Only one load runs at a time; the rest of the waterfall continues only from that
            // load's callback.
            return;
        }
        if (adType == 4 && placement != null) {
            // The pid stays in loading until the native bid answers, so cache calls made meanwhile
            // are dropped as duplicates.
            bidNative(pid, placement, size, templateType, listener);
            return;
        }
        synchronized (this) {
            loading.remove(pid);
        }
        // The listener is null when the call came from a reload.
        if (listener != null) {
            listener.startFailed(-1, "no ad unit of the placement has an ad");
        }
    }

    /**
     * No adapter has a native ad, so the SDK's own one is bid for: the DSP's first ad is cached
     * as a native ad of the placement.
     */
    private void bidNative(final String pid, final PlacementEntity placement, AdSize size, final int templateType,
                           final OnAdCacheStartListener listener) {
        BidRequester.getInstance().request(BidContext.BID_NATIVE, "Telnono", pid, size, new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity response) {
                // Only the first ad data of the response is used.
                OfflineAdConfig dspAd = response.getAdDatas().get(0);
                NativeAd ad = new NativeAd();
                ad.setAdId(dspAd.getAdId());
                ad.setPlacementId(pid);
                ad.setBidRequestId(placement.getBidRequestId());
                ad.setSessionId(placement.getConfigSessionId());
                ad.setNetworkSourceName("Telnono");
                // The price string becomes the CPM, and revenue is per single impression: a price
                // of "2.5" gives a CPM of 2.5 and a revenue of 0.0025.
                ad.setCpm(Float.parseFloat(dspAd.getPrice()));
                ad.setRevenue(ad.getCpm() / 1000d);
                ad.setAdFormat("NATIVE");
                ad.setTemplateType(templateType);
                ad.setCreateTime(System.currentTimeMillis());
                // A non-null DSP ad is how isReady and showNative recognise this native ad, which
                // is held without an adapter.
                ad.setDspAd(dspAd);
                AdCache.getInstance().put(pid, ad);
                synchronized (OwnAdsManager.this) {
                    loading.remove(pid);
                }
                AdCacheHelper.getInstance().onCacheUpdated(pid);
            }

            @Override
            public void onFailed(SDKBidResponseEntity response, int code, String msg) {
                AdLogger.log(TAG, "pid:" + pid + " native bid failed code:" + code + ",message:" + msg);
                synchronized (OwnAdsManager.this) {
                    loading.remove(pid);
                }
                if (listener != null) {
                    // The bid's own code and message are passed to the cache call's listener
                    // unchanged.
                    listener.startFailed(code, msg);
                }
            }
        });
    }

    private void reload(String pid) {
        // The runnable is read under the lock but run after it is released; running it calls
        // cache, which takes the same lock again.
        Runnable reload;
        synchronized (this) {
            reload = reloads.get(pid);
        }
        // A pid that cache was never called for has no runnable, so nothing reloads.
        if (reload != null) {
            reload.run();
        }
    }

    private static AbstractAdapter adapterOf(NoxAd ad) {
        // A null ad, or a network whose adapter is not in the app, gives null, and every show path
        // treats null as "no ad".
        return ad == null ? null : AdUnitManager.getInstance().getAvailableAdapter(ad.getNetworkSourceName() + "Adapter");
    }

    /**
     * A cached ad counts when its adapter still holds it (a banner always does); a stale one is
     * dropped. Banners and interstitials are also ready with the SDK's offline ad.
     */
    public boolean isReady(String pid) {
        PlacementEntity placement = CacheConfigManager.getInstance().getPlacement(pid);
        // Without a placement the answer is false and the cache is left untouched.
        if (placement == null) {
            return false;
        }
        NoxAd ad = AdCache.getInstance().get(pid);
        AbstractAdapter adapter = adapterOf(ad);
        boolean ready = false;
        if (adapter != null) {
            // The check uses the placement's ad type, not the ad's class; only the native case
            // also checks the class of the cached ad.
            switch (placement.getAdType()) {
                case 2:
                    ready = true;
                    break;
                case 3:
                    ready = adapter.isAdapterRewardedVideoAvailable(ad.getAdId());
                    break;
                case 4:
                    ready = ad instanceof NativeAd && adapter.isAdapterNativeAdValid((NativeAd) ad);
                    break;
                case 5:
                    ready = adapter.isAdapterInterstitialAvailable(ad.getAdId());
                    break;
                case 6:
                    ready = adapter.isAdapterAudioAdAvailable(ad.getAdId());
                    break;
                case 7:
                    ready = adapter.isAdapterAppOpenAdAvailable(ad.getAdId());
                    break;
                default:
                    break;
            }
        }
        // The SDK's own native ad has no adapter; its bid is held until shown
        ready = ready || ad instanceof NativeAd && ((NativeAd) ad).getDspAd() != null;
        // isReady has a side effect: an ad its adapter no longer holds is removed from AdCache.
        // For example, an interstitial whose adapter reports it unavailable is dropped here before
        // the offline check runs.
        if (ad != null && !ready) {
            AdCache.getInstance().remove(pid);
        }
        // Types 2, 5 and 7 fall back to the offline ad, even after a stale ad was just removed.
        if (!ready && (placement.getAdType() == 2 || placement.getAdType() == 5 || placement.getAdType() == 7)) {
            ready = OfflineAdManager.getInstance().isReady(pid);
        }
        return ready;
    }

    /**
     * Shows the cached banner, or the SDK's offline one, in the view; the next banner loads at once.
     */
    public void showBanner(String pid, NoxBannerView bannerView, OnBannerShowListener listener) {
        // take removes the ad, so a show that fails afterwards does not put it back.
        NoxAd ad = AdCache.getInstance().take(pid);
        AbstractAdapter adapter = adapterOf(ad);
        if (adapter == null || !(ad instanceof BannerAd)) {
            if (OfflineAdManager.getInstance().isReady(pid)) {
                // The offline path does not call reload.
                OfflineAdManager.getInstance().showOfflineBanner(pid, bannerView, listener);
            } else if (listener != null) {
                listener.onBannerError(-1, "ad source not available");
            }
            return;
        }
        adapter.showAdapterBannerAd(bannerView, (BannerAd) ad, listener);
        // A banner reloads as soon as it is handed to the adapter; full-screen formats wait for
        // close or error.
        reload(pid);
    }

    /**
     * Shows the cached native ad in the view: the SDK's own ad as its HTML in a web view, any
     * other through its adapter. The next native ad loads at once.
     */
    public void showNative(final String pid, NoxNativeView nativeView, final OnNativeShowListener listener) {
        NoxAd ad = AdCache.getInstance().take(pid);
        AbstractAdapter adapter = adapterOf(ad);
        // The show fails when the cached ad is not native, or when it has neither an adapter nor a
        // DSP ad.
        if (!(ad instanceof NativeAd) || adapter == null && ((NativeAd) ad).getDspAd() == null) {
            if (listener != null) {
                listener.onTemplateError(-1, "ad source not available");
            }
            return;
        }
        // The reload starts before display, so it runs on both the adapter path and the web view
        // path.
        reload(pid);
        final NativeAd nativeAd = (NativeAd) ad;
        if (adapter != null) {
            adapter.showAdapterNativeAd(nativeView, nativeAd, listener);
            return;
        }
        DspHtmlWebView webView = DspWebViewFactory.createWebView(nativeView.getContext(), pid, "show");
        if (webView == null) {
            if (listener != null) {
                listener.onTemplateError(-1, "create webview failed");
            }
            return;
        }
        webView.setOfflineAdShowListener(new OfflineAdShowListener() {
            @Override
            public void onAdImpression() {
                // The DSP postback and the impression record are sent before the app hears about
                // the impression.
                OfflineAdManager.getInstance().postbackTracking(nativeAd.getDspAd());
                ImpressionTracker.getInstance().recordImpression(nativeAd);
                if (listener != null) {
                    listener.onTemplateImpression();
                }
            }

            // the web view opens the clicked page itself
            @Override
            public void onAdClick(String url) {
                if (listener != null) {
                    listener.onTemplateClick();
                }
            }

            @Override
            public void onAdError(int code, String msg) {
                if (listener != null) {
                    listener.onTemplateError(code, msg);
                }
            }
        });
        // The DSP ad's width and height go through DisplayUtils.dpToPx to build layout params
        // centred in the native view.
        nativeView.addView(webView, new FrameLayout.LayoutParams((int) DisplayUtils.dpToPx(nativeView.getContext(), nativeAd.getDspAd().getWidth()),
                (int) DisplayUtils.dpToPx(nativeView.getContext(), nativeAd.getDspAd().getHeight()), Gravity.CENTER));
        // The markup given to loadHtml is read from the DSP ad's video URL field.
        webView.loadHtml(false, nativeAd.getDspAd().getVideoUrl());
    }

    public void showInterstitial(final String pid, final OnInterstitialShowListener listener) {
        NoxAd ad = AdCache.getInstance().take(pid);
        AbstractAdapter adapter = adapterOf(ad);
        if (adapter == null || !(ad instanceof InterstitialAd)) {
            if (OfflineAdManager.getInstance().isReady(pid)) {
                OfflineAdManager.getInstance().showOfflineInterstitial(pid, listener);
            } else if (listener != null) {
                listener.onInterstitialError(-1, "ad source not available");
            }
            return;
        }
        // The adapter takes the internal show listener, which shares its simple name with the
        // exported one; this wrapper translates its calls and adds the reloads.
        adapter.showAdapterInterstitialAd((InterstitialAd) ad, new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                if (listener != null) {
                    listener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                if (listener != null) {
                    listener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                // The reload starts before the app is told that the ad closed.
                reload(pid);
                if (listener != null) {
                    listener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String errorMsg) {
                reload(pid);
                if (listener != null) {
                    listener.onInterstitialError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * A reward also goes to the server's reward callback.
     */
    public void showRewardedVideo(final String pid, final OnRewardedVideoShowListener listener) {
        NoxAd ad = AdCache.getInstance().take(pid);
        AbstractAdapter adapter = adapterOf(ad);
        // Rewarded videos have no offline fallback.
        if (adapter == null || !(ad instanceof RewardedVideoAd)) {
            if (listener != null) {
                listener.onRewardedVideoError(-1, "ad source not available");
            }
            return;
        }
        adapter.showAdapterRewardedVideo((RewardedVideoAd) ad, new OnAdapterVideoShowListener() {
            @Override
            public void onVideoStart() {
                if (listener != null) {
                    listener.onRewardedVideoStart();
                }
            }

            @Override
            public void onVideoPlaying() {
                if (listener != null) {
                    listener.onRewardedVideoPlaying();
                }
            }

            @Override
            public void onVideoFinish() {
                if (listener != null) {
                    listener.onRewardedVideoFinish();
                }
            }

            @Override
            public void onVideoRewarded(String rewardItem, String unitUUID) {
                // The app's listener goes to the helper instead of being called directly, so the
                // helper decides what the app hears.
                ThirdSpecialMediationManagerHelper.invokeRewarded(rewardItem, unitUUID, listener);
            }

            @Override
            public void onVideoError(int code, String msg) {
                // Only error and close reload; start, playing, finish and reward do not.
                reload(pid);
                if (listener != null) {
                    listener.onRewardedVideoError(code, msg);
                }
            }

            @Override
            public void onVideoClick() {
                if (listener != null) {
                    listener.onRewardedVideoClick();
                }
            }

            @Override
            public void onVideoClose() {
                reload(pid);
                if (listener != null) {
                    listener.onRewardedVideoClose();
                }
            }
        });
    }

    public void showAppOpen(final String pid, final OnAppOpenAdsShowListener listener) {
        NoxAd ad = AdCache.getInstance().take(pid);
        AbstractAdapter adapter = adapterOf(ad);
        if (adapter == null || !(ad instanceof AppOpenAd)) {
            if (OfflineAdManager.getInstance().isReady(pid)) {
                // The app-open ad is shown as an offline interstitial through an adapter listener.
                // That adapter is built only for a non-null listener, so its methods can call
                // listener without a check.
                OfflineAdManager.getInstance().showOfflineInterstitial(pid, listener == null ? null : new OnInterstitialShowListener() {
                    @Override
                    public void onInterstitialImpression() {
                        listener.onAppOpenAdsImpression();
                    }

                    @Override
                    public void onInterstitialClick() {
                        listener.onAppOpenAdsClick();
                    }

                    @Override
                    public void onInterstitialClose() {
                        listener.onAppOpenAdsClose();
                    }

                    @Override
                    public void onInterstitialError(int code, String msg) {
                        listener.onAppOpenAdsError(code, msg);
                    }
                });
            } else if (listener != null) {
                listener.onAppOpenAdsError(-1, "ad source not available");
            }
            return;
        }
        // The adapter's callbacks are forwarded, and close and error also reload, as for
        // interstitials.
        adapter.showAdapterAppOpenAd((AppOpenAd) ad, new OnAppOpenAdsShowListener() {
            @Override
            public void onAppOpenAdsImpression() {
                if (listener != null) {
                    listener.onAppOpenAdsImpression();
                }
            }

            @Override
            public void onAppOpenAdsClick() {
                if (listener != null) {
                    listener.onAppOpenAdsClick();
                }
            }

            @Override
            public void onAppOpenAdsClose() {
                reload(pid);
                if (listener != null) {
                    listener.onAppOpenAdsClose();
                }
            }

            @Override
            public void onAppOpenAdsError(int code, String msg) {
                reload(pid);
                if (listener != null) {
                    listener.onAppOpenAdsError(code, msg);
                }
            }
        });
    }

    /**
     * The audio ad plays until it is released or destroyed.
     */
    public void showAudio(String pid, OnAudioShowListener listener) {
        NoxAd ad = AdCache.getInstance().take(pid);
        AbstractAdapter adapter = adapterOf(ad);
        if (adapter == null || !(ad instanceof AudioAd)) {
            if (listener != null) {
                listener.onAudioError(-1, "ad source not available");
            }
            return;
        }
        synchronized (this) {
            // The ad is recorded before it is shown so releaseAd can find it; a second show for
            // the same pid replaces the entry.
            playingAudios.put(pid, (AudioAd) ad);
        }
        adapter.showAdapterAudioAd((AudioAd) ad, listener);
    }

    /**
     * Stops the placement's playing audio ad.
     */
    public void releaseAd(String pid) {
        AudioAd ad;
        synchronized (this) {
            // Removing the entry makes a second release do nothing, since adapterOf(null) returns
            // null.
            ad = playingAudios.remove(pid);
        }
        AbstractAdapter adapter = adapterOf(ad);
        if (adapter != null) {
            adapter.pauseAdapterAudioAd(ad);
        }
    }

    /**
     * Stops the playing audio ad and drops the cached one.
     */
    public void destroyAd(String pid) {
        // The playing ad is paused first, then any ad still cached for the pid is dropped.
        releaseAd(pid);
        AdCache.getInstance().remove(pid);
    }
}
