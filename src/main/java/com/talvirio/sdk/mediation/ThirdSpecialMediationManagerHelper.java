/*
 * Keeps one cached ad per placement id (pid) for each of four formats: banner, interstitial,
 * rewarded video and native. These ads come from third-party mediation adapters and are handed out
 * for display. A bid* call marks the pid as loading and asks BidRequester for a bid; whether the
 * bid succeeds or fails, the response goes to the matching load method, which dispatches through
 * LoadDispatcher and tracks the request with FirebaseLog. On success the load method stores the
 * ad, resets the retry state and notifies AdCacheHelper; on failure it schedules a retry on a
 * main-thread Handler, either a capped three-second retry or, for one named mediation, a delay
 * that doubles on each failure. take* methods clone and empty a slot, show* methods display what
 * they take, and hasAvailableAd checks a slot and starts reloads for empty or stale ones. The ad
 * caches are static, while loading flags, retry counts, delays and showing flags belong to the
 * instance.
 */
package com.talvirio.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Callers normally reach this through getInstance, so all formats share one set of loading flags,
 * retry counters and delay maps per pid.
 */
public class ThirdSpecialMediationManagerHelper {
    // 打印时的标签
    private static final String TAG = "MediationManagerHelper";
    /**
     * Created on the first getInstance call; because the constructor is public, another instance
     * would share the static ad caches but keep its own flags and counters.
     */
    private static ThirdSpecialMediationManagerHelper instance;
    // 插屏的缓存池，key为pid
    private static Map<String, InterstitialAd> interstitialCache = new HashMap<>();
    // 激励视频的缓存池，key为pid
    private static Map<String, RewardedVideoAd> rewardedCache = new HashMap<>();
    // Banner广告的缓存池，key为pid
    private static Map<String, BannerAd> bannerCache = new HashMap<>();
    // Native广告的缓存池，key为pid
    private static Map<String, NativeAd> nativeCache = new HashMap<>();
    // 各pid的加载状态
    private Map<String, Boolean> loadingFlags = new HashMap<>();
    // 各pid的重试次数
    private Map<String, Integer> retryCounts = new HashMap<>();
    // 各pid重试前的等待耗时
    private Map<String, Long> loadDurations = new HashMap<>();
    /**
     * Seconds to wait before the next banner retry on the doubling path: absent until the first
     * failure, then 2, 4, 8 and so on; a success sets an existing entry to 1 so the next failure
     * doubles it back to 2.
     */
    private Map<String, Integer> bannerRetryDelays = new HashMap<>();
    /**
     * Doubling retry delay in seconds for native loads, kept the same way as bannerRetryDelays.
     */
    private Map<String, Integer> nativeRetryDelays = new HashMap<>();
    /**
     * Every retry runnable is posted here, so retries and the bids they start run on the main
     * thread; each scheduler re-creates it if it is ever null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Doubling retry delay in seconds for interstitial loads, kept the same way as
     * bannerRetryDelays.
     */
    private Map<String, Integer> interstitialRetryDelays = new HashMap<>();
    /**
     * Doubling retry delay in seconds for rewarded video loads, kept the same way as
     * bannerRetryDelays.
     */
    private Map<String, Integer> rewardedRetryDelays = new HashMap<>();
    /**
     * True while an interstitial or rewarded ad for the pid is on screen; only isStrictBlocked
     * reads it, and only when strict mode is on.
     */
    private Map<String, Boolean> showingFlags = new HashMap<>();

    /**
     * Work run by scheduleRetry once its wait ends; each use in this class re-enters a bid method
     * with healthMonitor true.
     */
    public interface RetryCallback {
        void onRetry();
    }

    /**
     * 上报三方请求开始，返回三方广告位id（无配置时为空字符串）
     */
    private String trackRequestStart(String mediation, String pid, boolean healthMonitor) {
        // Ordinary loads report zero retries and zero wait; health-monitor loads report the pid's
        // current counters, which the getters create as 0 on first read.
        int retryCount = 0;
        long loadDuration = 0;
        if (healthMonitor) {
            retryCount = getRetryCount(pid);
            loadDuration = getLoadDuration(pid);
        }
        AdUnitEntity unitEntity = CacheConfigManager.getInstance().getAdUnit(pid, mediation);
        // With no ad unit for this pid and mediation, the request is still tracked and the empty
        // id is returned, then reused when the result is tracked.
        String thirdPid = unitEntity != null ? unitEntity.getAdUnitId() : "";
        FirebaseLog.getInstance().trackThirdMediationRequestStart(pid, thirdPid, healthMonitor, retryCount, loadDuration, -1L);
        return thirdPid;
    }

    /**
     * Fixed-wait retry with at most MAX_RETRY attempts per failure streak. With MAX_RETRY 2: the
     * first failure raises the count 0 to 1 and schedules, the second raises 1 to 2 and schedules,
     * and the third finds 2, resets the count to 0, clears the loading flag and stops, so the next
     * bid starts a fresh streak.
     */
    private void scheduleRetry(String pid, RetryCallback callback) {
        // Taken now so the runnable can measure the real wait, which the next health-monitor load
        // reports as its load duration.
        final long requestTime = System.currentTimeMillis();
        int retryCount = getRetryCount(pid);
        if (retryCount == MAX_RETRY) {
            retryCounts.put(pid, 0);
            // Clearing the flag is what lets later bid calls proceed; the failed load left it
            // true, and without this the pid would stay marked as loading.
            loadingFlags.put(pid, false);
            return;
        }
        retryCount++;
        retryCounts.put(pid, retryCount);
        // The logged retry time is the count before this increment, so the first retry logs 0.
        AdLogger.log( "[" + TAG + "]" +
                "work for pid:" + pid + ","
                + "mediation ready to retry" + ","
                + "retry time:" + (retryCount - 1));
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long loadTime = System.currentTimeMillis() - requestTime;
                loadDurations.put(pid, loadTime);
                // The flag must be false before the callback, because every bid method returns at
                // once while it is true; it stayed true through the whole wait, so bid calls made
                // meanwhile were dropped.
                loadingFlags.put(pid, false);
                if (callback != null) {
                    callback.onRetry();
                }
            }
        }, 3000L);
    }

    /**
     * 广告显示中
     * @param pid
     * @param show true代表广告展示中，false则表示当前pid对应的广告展示结束
     */
    private void setShowing(String pid, boolean show) {
        showingFlags.put(pid, show);
    }

    /**
     * Doubling-delay retry for native loads with no attempt limit: each failure schedules another
     * try. Three failures in a row wait 2, 4 and 8 seconds; after a success resets the entry to 1,
     * the next failure waits 2 seconds again.
     */
    private void scheduleNativeRetry(String mediation, int nativeType, AdSize size, String pid, OnAdCacheStartListener listener) {
        final long requestTime = System.currentTimeMillis();
        int delay;
        if (nativeRetryDelays.containsKey(pid)) {
            delay = nativeRetryDelays.get(pid);
            delay *= 2;
        } else {
            delay = 2;
        }
        // The doubled value is stored before posting, so a failure of the retry itself doubles
        // from it.
        nativeRetryDelays.put(pid, delay);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike scheduleRetry, the count is raised when the retry fires, not when it is
                // scheduled, and nothing caps it; it returns to 0 only when a load succeeds.
                int retryCount = getRetryCount(pid);
                retryCount++;
                retryCounts.put(pid, retryCount);
                long loadTime = System.currentTimeMillis() - requestTime;
                loadDurations.put(pid, loadTime);
                loadingFlags.put(pid, false);
                bidNative(mediation, nativeType, size, pid, listener, true);
            }
        }, delay * 1000);
    }

    /**
     * Picks the retry strategy after a failed banner load: the doubling-delay path for the one
     * mediation name tested here, the capped three-second path for every other; both re-bid with
     * the original listener and healthMonitor true.
     */
    private void requestBanner(String mediation, AdSize size, String pid, OnAdCacheStartListener listener) {
        if ("AppLovin".equals(mediation)) {
            scheduleBannerRetry(mediation, size, pid, listener);
        } else {
            scheduleRetry(pid, new RetryCallback() {
                @Override
                public void onRetry() {
                    bidBanner(mediation, size, pid, listener, true);
                }
            });
        }
    }

    /**
     * Re-bids a banner only for a pid that has been bid before (its key exists in loadingFlags)
     * and is not loading now, using the saved request config's size; a pid never bid here is left
     * alone, and the new bid gets no listener.
     */
    private void retryBanner(String mediation, String pid) {
        if (loadingFlags.containsKey(pid)) {
            boolean isLoading = loadingFlags.get(pid);
            if (isLoading) {
                return;
            }
            ConfigRequestTempEntity temp = CacheConfigManager.getInstance().getConfig(pid);
            if (temp != null) {
                bidBanner(mediation, temp.getAdSize(), pid, null);
            }
        }
    }

    /**
     * Interstitial load step after the bid: it tracks the start, starts the bidding config fetch,
     * times the adapter load and turns its result into cache and retry state.
     */
    private void loadInterstitial(String mediation, String pid, SDKBidResponseEntity bidResponse, OnAdCacheStartListener listener, boolean healthMonitor) {
        String thirdPid = trackRequestStart(mediation, pid, healthMonitor);
        // Started without waiting for it; interstitials carry no size, so null is passed where
        // banners pass theirs.
        BiddingManager.getInstance().fetchBiddingConfigAsync(mediation, thirdPid, pid, null);
        final long requestTime = System.currentTimeMillis();
        LoadDispatcher dispatcher = new LoadDispatcher();
        dispatcher.loadInterstitial(mediation, pid, bidResponse, healthMonitor, new AdLoadCallback<InterstitialAd>() {
            @Override
            public void onExecutorSuccess(InterstitialAd ad) {
                AdLogger.log( "[" + TAG + "]" +
                        "work for pid:" + pid + ","
                        + "mediation interstitial load success");
                // Load time counts from just after the start tracking to this callback, so the bid
                // step before it is not included.
                long loadTime = System.currentTimeMillis() - requestTime;
                int retryCount = 0;
                long loadDuration = 0;
                if (healthMonitor) {
                    retryCount = getRetryCount(pid);
                    loadDuration = getLoadDuration(pid);
                }
                FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration ,true, loadTime, "");
                // The new ad replaces whatever the slot held, including an ad still cached from an
                // earlier load.
                interstitialCache.put(pid, ad);
                // Success ends the failure streak: retry count to 0, loading flag cleared, and an
                // existing doubling delay reset.
                retryCounts.put(pid, 0);
                loadingFlags.put(pid, false);
                resetInterstitialRetry(pid);
                // Announced last, after the slot and flags are updated, so whatever it triggers
                // sees the ad in place and the pid not loading.
                AdCacheHelper.getInstance().onCacheUpdated(pid);
            }

            @Override
            public void onExecutorFailed(int errorCode, String errorMsg) {
                AdLogger.log( "[" + TAG + "]" +
                        "work for pid:" + pid + ","
                        + "mediation interstitial error" + ","
                        + "code:" + errorCode + ","
                        + "message:" + errorMsg);
                long loadTime = System.currentTimeMillis() - requestTime;
                int retryCount = 0;
                long loadDuration = 0;
                if (healthMonitor) {
                    retryCount = getRetryCount(pid);
                    loadDuration = getLoadDuration(pid);
                }
                FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration, false, loadTime,errorCode + errorMsg);
                // Reported before the retry is scheduled; the retry still follows for every error
                // code, and the loading flag stays true until it fires or the streak ends.
                reportNotSupport(errorCode, errorMsg, healthMonitor, listener);
                requestInterstitial(mediation, pid, listener);
            }
        });
    }

    /**
     * A load that no adapter or ad unit can serve is told to the caller of the cache call once: its
     * retries (health monitor loads) tell nobody.
     */
    private static void reportNotSupport(int errorCode, String errorMsg, boolean healthMonitor, OnAdCacheStartListener listener) {
        // Reloads started from take, show or availability checks pass a null listener and a
        // health-monitor retry passes true, so only the caller's first cache call can hear of this
        // error.
        if (errorCode == LoadDispatcher.ERROR_NOT_SUPPORT && !healthMonitor && listener != null) {
            listener.startFailed(errorCode, errorMsg);
        }
    }

    /**
     * Retries scheduleRetry allows per failure streak; a count equal to it ends the streak and
     * resets the count.
     */
    private static final int MAX_RETRY = 2;

    /**
     * Same retry choice as requestBanner for native loads, carrying nativeType and size into the
     * re-bid.
     */
    private void requestNative(String mediation, int nativeType, AdSize size, String pid, OnAdCacheStartListener listener) {
        if ("AppLovin".equals(mediation)) {
            scheduleNativeRetry(mediation, nativeType, size, pid, listener);
        } else {
            scheduleRetry(pid, new RetryCallback() {
                @Override
                public void onRetry() {
                    bidNative(mediation, nativeType, size, pid, listener, true);
                }
            });
        }
    }

    /**
     * Banner form of the doubling retry: each run raises the retry count, records how long the
     * wait took and clears the loading flag before re-bidding, so the bid guard lets it through.
     */
    private void scheduleBannerRetry(String mediation, AdSize size, String pid, OnAdCacheStartListener listener) {
        final long requestTime = System.currentTimeMillis();
        int delay;
        if (bannerRetryDelays.containsKey(pid)) {
            delay = bannerRetryDelays.get(pid);
            delay *= 2;
        } else {
            delay = 2;
        }
        bannerRetryDelays.put(pid, delay);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryCount = getRetryCount(pid);
                retryCount++;
                retryCounts.put(pid, retryCount);
                long loadTime = System.currentTimeMillis() - requestTime;
                loadDurations.put(pid, loadTime);
                loadingFlags.put(pid, false);
                bidBanner(mediation, size, pid, listener, true);
            }
        }, delay * 1000);
    }

    /**
     * Does nothing in strict mode while this pid is showing. Beyond that, it reloads only a pid
     * bid before and not loading now, and only when a request config exists.
     */
    private void preloadInterstitial(String mediation, String pid) {
        if (isStrictBlocked(pid)) {
            return;
        }
        if (loadingFlags.containsKey(pid)) {
            boolean isLoading = loadingFlags.get(pid);
            if (isLoading) {
                return;
            }
            ConfigRequestTempEntity temp = CacheConfigManager.getInstance().getConfig(pid);
            if (temp != null) {
                // The config is only checked to exist here, since interstitial bids need no size;
                // the new bid has no listener and healthMonitor false.
                bidInterstitial(mediation, pid, null);
            }
        }
    }

    /**
     * Same retry choice as requestBanner for interstitial loads.
     */
    private void requestInterstitial(String mediation, String pid, OnAdCacheStartListener listener) {
        if ("AppLovin".equals(mediation)) {
            scheduleInterstitialRetry(mediation, pid, listener);
        } else {
            scheduleRetry(pid, new RetryCallback() {
                @Override
                public void onRetry() {
                    bidInterstitial(mediation, pid, listener, true);
                }
            });
        }
    }

    /**
     * Native form of retryBanner: same preconditions, with nativeType and size read from the saved
     * config, and no strict-mode check.
     */
    private void retryNative(String mediation, String pid) {
        if (loadingFlags.containsKey(pid)) {
            boolean isLoading = loadingFlags.get(pid);
            if (isLoading) {
                return;
            }
            ConfigRequestTempEntity temp = CacheConfigManager.getInstance().getConfig(pid);
            if (temp != null) {
                bidNative(mediation, temp.getNativeType(), temp.getAdSize(), pid, null);
            }
        }
    }

    /**
     * Interstitial form of the doubling retry, with the same delay steps and counter updates as
     * scheduleBannerRetry.
     */
    private void scheduleInterstitialRetry(String mediation, String pid, OnAdCacheStartListener listener) {
        final long requestTime = System.currentTimeMillis();
        int delay;
        if (interstitialRetryDelays.containsKey(pid)) {
            delay = interstitialRetryDelays.get(pid);
            delay *= 2;
        } else {
            delay = 2;
        }
        interstitialRetryDelays.put(pid, delay);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryCount = getRetryCount(pid);
                retryCount++;
                retryCounts.put(pid, retryCount);
                long loadTime = System.currentTimeMillis() - requestTime;
                loadDurations.put(pid, loadTime);
                loadingFlags.put(pid, false);
                bidInterstitial(mediation, pid, listener, true);
            }
        }, delay * 1000);
    }

    public ThirdSpecialMediationManagerHelper() {}

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ThirdSpecialMediationManagerHelper getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManagerHelper();
        }
        return instance;
    }

    /**
     * Rewarded reload with the same preconditions as preloadInterstitial: nothing while strict
     * mode blocks the pid, then only for a pid bid before, not loading and with a saved config.
     */
    private void retryRewarded(String mediation, String pid) {
        if (isStrictBlocked(pid)) {
            return;
        }
        if (loadingFlags.containsKey(pid)) {
            boolean isLoading = loadingFlags.get(pid);
            if (isLoading) {
                return;
            }
            ConfigRequestTempEntity temp = CacheConfigManager.getInstance().getConfig(pid);
            if (temp != null) {
                bidRewarded(mediation, pid, null);
            }
        }
    }

    /**
     * Rewarded form of the doubling retry, with the same delay steps and counter updates as
     * scheduleBannerRetry.
     */
    private void scheduleRewardedRetry(String mediation, String pid, OnAdCacheStartListener listener) {
        final long requestTime = System.currentTimeMillis();
        int delay;
        if (rewardedRetryDelays.containsKey(pid)) {
            delay = rewardedRetryDelays.get(pid);
            delay *= 2;
        } else {
            delay = 2;
        }
        rewardedRetryDelays.put(pid, delay);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryCount = getRetryCount(pid);
                retryCount++;
                retryCounts.put(pid, retryCount);
                long loadTime = System.currentTimeMillis() - requestTime;
                loadDurations.put(pid, loadTime);
                loadingFlags.put(pid, false);
                bidRewarded(mediation, pid, listener, true);
            }
        }, delay * 1000);
    }

    /**
     * Same retry choice as requestBanner for rewarded video loads.
     */
    private void requestRewarded(String mediation, String pid, OnAdCacheStartListener listener) {
        if ("AppLovin".equals(mediation)) {
            scheduleRewardedRetry(mediation, pid, listener);
        } else {
            scheduleRetry(pid, new RetryCallback() {
                @Override
                public void onRetry() {
                    bidRewarded(mediation, pid, listener, true);
                }
            });
        }
    }

    /**
     * Builds the key AdUnitManager uses to find an adapter: the mediation name with "Mediation"
     * appended, so "Foo" becomes "FooMediation". The prebid alias is first mapped to its base name
     * so both share one adapter; a null name yields "nullMediation" through string concatenation.
     */
    static String toAdapterName(String mediation) {
        if ("PrebidMoPub".equals(mediation)) {
            mediation = "MoPub";
        }
        return mediation + "Mediation";
    }

    /**
     * True only with strict mode on and the pid's showing flag true; a pid never shown, or whose
     * show has ended, is not blocked.
     */
    private boolean isStrictBlocked(String pid) {
        if (Telnono.getInstance().getTelnonoOptions().isStrictMode() && showingFlags.containsKey(pid)) {
            return showingFlags.get(pid);
        }
        return false;
    }
    /**
     * Returns the last recorded retry wait in milliseconds, inserting 0 on first read so the pid
     * has an entry afterwards.
     */
    private long getLoadDuration(String pid) {
        if (!loadDurations.containsKey(pid)) {
            loadDurations.put(pid, 0L);
            return 0;
        } else {
            return loadDurations.get(pid);
        }
    }

    /**
     * Returns the pid's retry count, inserting 0 on first read; a success or an ended streak sets
     * it back to 0.
     */
    private int getRetryCount(String pid) {
        if (!retryCounts.containsKey(pid)) {
            retryCounts.put(pid, 0);
            return 0;
        } else {
            return retryCounts.get(pid);
        }
    }

    /**
     * Sets an existing delay to 1 rather than removing it, so the next failure doubles it to 2
     * seconds, the same wait as a first failure; a pid that never took the doubling path gets no
     * entry.
     */
    private void resetBannerRetry(String pid) {
        if (bannerRetryDelays.containsKey(pid)) {
            bannerRetryDelays.put(pid, 1);
        }
    }

    /**
     * Interstitial counterpart of resetBannerRetry.
     */
    private void resetInterstitialRetry(String pid) {
        if (interstitialRetryDelays.containsKey(pid)) {
            interstitialRetryDelays.put(pid, 1);
        }
    }

    /**
     * Native counterpart of resetBannerRetry.
     */
    private void resetNativeRetry(String pid) {
        if (nativeRetryDelays.containsKey(pid)) {
            nativeRetryDelays.put(pid, 1);
        }
    }

    /**
     * Rewarded counterpart of resetBannerRetry.
     */
    private void resetRewardedRetry(String pid) {
        if (rewardedRetryDelays.containsKey(pid)) {
            rewardedRetryDelays.put(pid, 1);
        }
    }

    /**
     * Reads without removing; returns null both for an unknown pid and for a slot already emptied
     * by a take or by hasAvailableAd.
     */
    public BannerAd getCachedBanner(String pid) {
        BannerAd ad = null;
        if (bannerCache.containsKey(pid)) {
            ad = bannerCache.get(pid);
        }
        return ad;
    }

    /**
     * Native load step after the bid. It tracks the start, dispatches the load, caches a
     * successful ad and resets the retry state; every failure, whatever its code, goes to
     * requestNative for another try.
     */
    public void loadNativeAd(String mediation, int nativeType, AdSize size, String pid,
                             SDKBidResponseEntity bidResponse,
                             OnAdCacheStartListener listener, boolean healthMonitor) {
        String thirdPid = trackRequestStart(mediation, pid, healthMonitor);
        final long requestTime = System.currentTimeMillis();
        LoadDispatcher dispatcher = new LoadDispatcher();
        dispatcher.loadNative(mediation, nativeType, size, pid,
                bidResponse, healthMonitor, new AdLoadCallback<NativeAd>() {
                    @Override
                    public void onExecutorSuccess(NativeAd ad) {
                        AdLogger.log( "[" + TAG + "]" +
                                "work for pid:" + pid + ","
                                + "mediation native load success");
                        long loadTime = System.currentTimeMillis() - requestTime;
                        int retryCount = 0;
                        long loadDuration = 0;
                        if (healthMonitor) {
                            retryCount = getRetryCount(pid);
                            loadDuration = getLoadDuration(pid);
                        }
                        FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration, true, loadTime, "");
                        nativeCache.put(pid, ad);
                        retryCounts.put(pid, 0);
                        loadingFlags.put(pid, false);
                        resetNativeRetry(pid);
                        AdCacheHelper.getInstance().onCacheUpdated(pid);
                    }

                    @Override
                    public void onExecutorFailed(int errorCode, String errorMsg) {
                        AdLogger.log( "[" + TAG + "]" +
                                "work for pid:" + pid + ","
                                + "mediation native load failed");
                        long loadTime = System.currentTimeMillis() - requestTime;
                        int retryCount = 0;
                        long loadDuration = 0;
                        if (healthMonitor) {
                            retryCount = getRetryCount(pid);
                            loadDuration = getLoadDuration(pid);
                        }
                        FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration, false, loadTime,errorCode + errorMsg);
                        requestNative(mediation, nativeType, size, pid, listener);
                    }
                });
    }

    /**
     * Ordinary entry point: healthMonitor false, so tracking reports zero retries and zero wait
     * for this load.
     */
    public void bidNative(String mediation, int nativeType, AdSize size, String pid, OnAdCacheStartListener listener) {
        bidNative(mediation, nativeType, size, pid, listener, false);
    }

    /**
     * Starts a native load unless one is already in flight for the pid. The flag is set before the
     * bid, so repeat calls in the meantime return at once, and the load runs whether the bid
     * succeeds or fails, with the bid response passed on in both cases.
     */
    public void bidNative(String mediation, int nativeType, AdSize size, String pid, OnAdCacheStartListener listener, boolean healthMonitor) {
        if (isLoading(pid)) {
            return;
        }
        loadingFlags.put(pid, true);

        // 原生广告的竞价请求类型为4
        BidRequester.getInstance().request(BidContext.BID_NATIVE, mediation, pid, size, new OnBidResponseListener() {
            @Override
            public void onFailed(SDKBidResponseEntity bidResponse, int errorCode, String reason) {
                loadNativeAd(mediation, nativeType, size, pid, bidResponse, listener, healthMonitor);
            }

            @Override
            public void onSuccess(SDKBidResponseEntity bidResponse) {
                loadNativeAd(mediation, nativeType, size, pid, bidResponse, listener, healthMonitor);
            }
        });
    }

    /**
     * Banner load step; it tracks the start inline rather than through trackRequestStart and
     * passes the banner size to the bidding config fetch.
     */
    public void loadBannerAd(String mediation,AdSize size, String pid,SDKBidResponseEntity bidResponse, OnAdCacheStartListener listener, boolean healthMonitor) {

        final long requestTime = System.currentTimeMillis();
        int retryCount = 0;
        long loadDuration = 0;
        if (healthMonitor) {
            retryCount = getRetryCount(pid);
            loadDuration = getLoadDuration(pid);
        }
        AdUnitEntity unitEntity = CacheConfigManager.getInstance().getAdUnit(pid, mediation);
        String thirdPid = unitEntity != null ? unitEntity.getAdUnitId() : "";
        BiddingManager.getInstance().fetchBiddingConfigAsync(mediation, thirdPid, pid, size);
        FirebaseLog.getInstance().trackThirdMediationRequestStart(pid, thirdPid, healthMonitor, retryCount, loadDuration, -1);
        LoadDispatcher dispatcher = new LoadDispatcher();
        dispatcher.loadBanner(mediation,size, pid, bidResponse, healthMonitor, new AdLoadCallback<BannerAd>() {
            @Override
            public void onExecutorSuccess(BannerAd ad) {
                AdLogger.log( "[" + TAG + "]" +
                        "work for pid:" + pid + ","
                        + "mediation banner load success");
                long loadTime = System.currentTimeMillis() - requestTime;
                int retryCount = 0;
                long loadDuration = 0;
                if (healthMonitor) {
                    retryCount = getRetryCount(pid);
                    loadDuration = getLoadDuration(pid);
                }
                FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration, true, loadTime, "");

                // A null ad is not cached, yet the retry state is still reset and the cache update
                // still announced; a real ad gets the requested size stamped on it before it is
                // stored.
                if (ad != null) {
                    ad.setAdSize(size);
                    bannerCache.put(pid, ad);
                }

                retryCounts.put(pid, 0);
                loadingFlags.put(pid, false);
                resetBannerRetry(pid);
                AdCacheHelper.getInstance().onCacheUpdated(pid);
            }

            @Override
            public void onExecutorFailed(int errorCode, String errorMsg) {
                long loadTime = System.currentTimeMillis() - requestTime;
                int retryCount = 0;
                long loadDuration = 0;
                if (healthMonitor) {
                    retryCount = getRetryCount(pid);
                    loadDuration = getLoadDuration(pid);
                }
                FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration,false, loadTime,errorCode + errorMsg);
                // Every banner failure, whatever its code, goes to requestBanner for another try.
                requestBanner(mediation, size, pid, listener);
            }
        });
    }

    /**
     * Ordinary banner entry point with healthMonitor false.
     */
    public void bidBanner(String mediation,AdSize size, String pid, OnAdCacheStartListener listener) {
        bidBanner(mediation, size, pid, listener, false);
    }

    /**
     * Banner form of the bid guard: dropped while the pid is loading, otherwise the pid is marked
     * loading and the bid result always flows into loadBannerAd.
     */
    public void bidBanner(String mediation,AdSize size, String pid, OnAdCacheStartListener listener, boolean healthMonitor) {
        if (isLoading(pid)) {
            return;
        }

        loadingFlags.put(pid, true);

        // Banner广告的竞价请求类型为1
        BidRequester.getInstance().request(BidContext.BID_BANNER,mediation,pid, size, new OnBidResponseListener() {
            @Override
            public void onFailed(SDKBidResponseEntity bidResponse, int errorCode, String reason) {
                loadBannerAd(mediation, size, pid, bidResponse,listener, healthMonitor);
            }

            @Override
            public void onSuccess(SDKBidResponseEntity bidResponse) {
                loadBannerAd(mediation, size, pid, bidResponse,listener,healthMonitor);
            }
        });
    }

    /**
     * Rewarded load step after the bid; it tracks and times the load like loadInterstitial but
     * does not start a bidding config fetch.
     */
    public void loadRewardedAd(String mediation, String pid, SDKBidResponseEntity bidResponse,
                               OnAdCacheStartListener listener, boolean healthMonitor) {

        AdLogger.log( "[" + TAG + "]" +
                "work for pid:" + pid + ","
                + "mediation reward load start");
        String thirdPid = trackRequestStart(mediation, pid, healthMonitor);
        final long requestTime = System.currentTimeMillis();

        LoadDispatcher dispatcher = new LoadDispatcher();

        dispatcher.loadRewarded(mediation, pid, bidResponse, healthMonitor, new AdLoadCallback<RewardedVideoAd>() {
            @Override
            public void onExecutorSuccess(RewardedVideoAd ad) {
                AdLogger.log( "[" + TAG + "]" +
                        "work for pid:" + pid + ","
                        + "mediation reward load success");

                long loadTime = System.currentTimeMillis() - requestTime;
                int retryCount = 0;
                long loadDuration = 0;
                if (healthMonitor) {
                    retryCount = getRetryCount(pid);
                    loadDuration = getLoadDuration(pid);
                }
                FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration, true, loadTime, "");

                // Here the loading flag is cleared before the ad is cached; both happen before
                // AdCacheHelper hears of the update.
                loadingFlags.put(pid, false);
                rewardedCache.put(pid, ad);
                retryCounts.put(pid, 0);
                resetRewardedRetry(pid);
                AdCacheHelper.getInstance().onCacheUpdated(pid);
            }

            @Override
            public void onExecutorFailed(int errorCode, String errorMsg) {
                AdLogger.log( "[" + TAG + "]" +
                        "work for pid:" + pid + ","
                        + "mediation reward load failed" + ","
                        + "code:" + errorCode + ","
                        + "message:" + errorMsg);

                long loadTime = System.currentTimeMillis() - requestTime;
                int retryCount = 0;
                long loadDuration = 0;
                if (healthMonitor) {
                    retryCount = getRetryCount(pid);
                    loadDuration = getLoadDuration(pid);
                }
                FirebaseLog.getInstance().trackThirdMediationRequest(pid, thirdPid, healthMonitor, retryCount, loadDuration, false, loadTime,errorCode + errorMsg);
                reportNotSupport(errorCode, errorMsg, healthMonitor, listener);

                // A not-supported error ends the attempt: the flag is cleared so a later bid can
                // start, and no retry is scheduled because no adapter or ad unit can serve the
                // load.
                if (errorCode == LoadDispatcher.ERROR_NOT_SUPPORT) {
                    loadingFlags.put(pid, false);
                    return;
                }
                requestRewarded(mediation, pid, listener);
            }
        });
    }

    /**
     * Ordinary interstitial entry point with healthMonitor false.
     */
    public void bidInterstitial(String mediation, String pid, OnAdCacheStartListener listener) {
        bidInterstitial(mediation, pid, listener, false);
    }

    /**
     * Interstitial form of the bid guard; the bid is requested with no size.
     */
    public void bidInterstitial(String mediation, String pid, OnAdCacheStartListener listener, boolean healthMonitor) {
        if (isLoading(pid)) {
            return;
        }

        loadingFlags.put(pid, true);
        // 插屏广告的竞价请求类型为3
        BidRequester.getInstance().request(BidContext.BID_INTERSTITIAL,mediation,pid, null, new OnBidResponseListener() {
            @Override
            public void onFailed(SDKBidResponseEntity bidResponse, int errorCode, String reason) {
                loadInterstitial(mediation, pid, bidResponse, listener, healthMonitor);
            }

            @Override
            public void onSuccess(SDKBidResponseEntity bidResponse) {
                loadInterstitial(mediation, pid, bidResponse, listener, healthMonitor);
            }
        });
    }

    /**
     * Marks the pid as showing before taking the ad, so in strict mode an availability check
     * during the show starts no reload; each path that ends the show clears the flag again. Taking
     * empties the slot, and the next load starts on close, error or adapter exception, each with a
     * null listener and healthMonitor false.
     */
    public void showInterstitial(final String mediation, final String pid, final OnInterstitialShowListener listener) {

        setShowing(pid, true);

        final InterstitialAd ad = takeInterstitial(pid);
        if (ad == null) {
            setShowing(pid, false);
            if (listener != null) {
                listener.onInterstitialError(-1, "ad source not available");
            }
            return;
        }

        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(toAdapterName(mediation));
        if (adapter == null) {
            setShowing(pid, false);
            if (listener != null) {
                listener.onInterstitialError(-1, "not support branch");
            }
            return;
        }

        try {
            adapter.showAdapterInterstitialAd(ad, new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {
                @Override
                public void onInterstitialImpression() {
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation interstitial impression");

                    // The impression and the click below are tracked with the taken ad's source id
                    // before the caller's listener is told.
                    FirebaseLog.getInstance().trackThirdMediationShow(pid, ad.getSourceId());

                    if (listener != null) {
                        listener.onInterstitialImpression();
                    }
                }

                @Override
                public void onInterstitialClick() {
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation interstitial click");

                    FirebaseLog.getInstance().trackThirdMediationClick(pid, ad.getSourceId());

                    if (listener != null) {
                        listener.onInterstitialClick();
                    }
                }

                @Override
                public void onInterstitialClose() {
                    // The slot is refilled by a new bid as soon as the ad closes; the caller's
                    // listener is not passed to it, so the caller hears about the show but not
                    // about the reload.
                    setShowing(pid, false);
                    bidInterstitial(mediation, pid, null);

                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation interstitial close");

                    if (listener != null) {
                        listener.onInterstitialClose();
                    }
                }

                @Override
                public void onInterstitialError(int errorCode, String errorMsg) {
                    setShowing(pid, false);
                    bidInterstitial(mediation, pid, null);

                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation interstitial error" + ","
                            + "code:" + errorCode + ","
                            + "message:" + errorMsg);

                    if (listener != null) {
                        listener.onInterstitialError(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            setShowing(pid, false);
            bidInterstitial(mediation, pid, null);
            AdLogger.log( "[" + TAG + "]" +
                    "work for pid:" + pid + ","
                    + "mediation interstitial exception" + ","
                    + "code:-1,message:Adapter Exception");
            if (listener != null) {
                listener.onInterstitialError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * Shows the pid's cached banner through its mediation's adapter; taking it starts the next load.
     */
    public void showBanner(String mediation, String pid, NoxBannerView bannerView, OnBannerShowListener listener) {
        // Taken before the adapter lookup, so the slot is emptied and a new bid started even when
        // no adapter is found and the error is reported.
        BannerAd ad = takeBanner(pid);
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(toAdapterName(mediation));
        if (ad == null || adapter == null) {
            if (listener != null) {
                listener.onBannerError(-1, "ad source not available");
            }
            return;
        }
        adapter.showAdapterBannerAd(bannerView, ad, listener);
    }

    /**
     * Shows the pid's cached native ad through its mediation's adapter; taking it starts the next load.
     */
    public void showNative(String mediation, String pid, NoxNativeView nativeView, OnNativeShowListener listener) {
        // Same order as showBanner: the take, with its reload, happens before the adapter check.
        NativeAd ad = takeNative(pid);
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(toAdapterName(mediation));
        if (ad == null || adapter == null) {
            if (listener != null) {
                listener.onTemplateError(-1, "ad source not available");
            }
            return;
        }
        adapter.showAdapterNativeAd(nativeView, ad, listener);
    }

    /**
     * Same flow as showInterstitial for rewarded video; the reload runs on close, error or
     * exception, not on finish or reward.
     */
    public void showRewardedVideo(final String mediation, final String pid, final OnRewardedVideoShowListener listener) {
        setShowing(pid, true);
        final RewardedVideoAd ad = takeRewarded(pid);
        if (ad == null) {
            setShowing(pid, false);
            if (listener != null) {
                listener.onRewardedVideoError(-1, "ad source not available");
            }
            return;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(toAdapterName(mediation));
        if (adapter == null) {
            setShowing(pid, false);
            if (listener != null) {
                listener.onRewardedVideoError(-1, "not support branch");
            }
            return;
        }
        try {
            adapter.showAdapterRewardedVideo(ad, new OnAdapterVideoShowListener() {
                @Override
                public void onVideoStart() {
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation reward start");

                    FirebaseLog.getInstance().trackThirdMediationShow(pid, ad.getSourceId());

                    if (listener != null) {
                        listener.onRewardedVideoStart();
                    }
                }

                @Override
                public void onVideoPlaying() {
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation reward playing");

                    if (listener != null) {
                        listener.onRewardedVideoPlaying();
                    }
                }

                @Override
                public void onVideoFinish() {
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation reward finish");

                    if (listener != null) {
                        listener.onRewardedVideoFinish();
                    }
                }

                @Override
                public void onVideoRewarded(final String rewardItem, final String unitUUID) {
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + unitUUID + ","
                            + "mediation reward rewarded");
                    // The reward goes through invokeRewarded with the unit id from the adapter
                    // callback, which the log above also prints in place of the pid.
                    invokeRewarded(rewardItem, unitUUID, listener);
                }

                @Override
                public void onVideoError(int errorCode, String errorMessage) {
                    setShowing(pid, false);
                    bidRewarded(mediation, pid, null);
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation reward error" + ","
                            + "code:" + errorCode + ","
                            + "message:" + errorMessage);

                    if (listener != null) {
                        listener.onRewardedVideoError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onVideoClick() {
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation reward click");

                    FirebaseLog.getInstance().trackThirdMediationClick(pid, ad.getSourceId());

                    if (listener != null) {
                        listener.onRewardedVideoClick();
                    }
                }

                @Override
                public void onVideoClose() {
                    setShowing(pid, false);
                    bidRewarded(mediation, pid, null);
                    AdLogger.log( "[" + TAG + "]" +
                            "work for pid:" + pid + ","
                            + "mediation reward close");

                    if (listener != null) {
                        listener.onRewardedVideoClose();
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            setShowing(pid, false);
            bidRewarded(mediation, pid, null);
            AdLogger.log( "[" + TAG + "]" +
                    "work for pid:" + pid + ","
                    + "mediation reward error" + ","
                    + "code:-1,message:Adapter Exception");

            if (listener != null) {
                listener.onRewardedVideoError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * A reward goes to the server's reward callback, then to the show listener.
     */
    static void invokeRewarded(String rewardItem, String unitUUID, OnRewardedVideoShowListener listener) {
        // The rewarded context is looked up by key and cast; when none is registered the server
        // callback is skipped, but the listener still gets the reward.
        RewardedContext context = (RewardedContext) ContextProxy.getNoxContext("aiad_rewarded_context");
        if (context != null) {
            context.invokeServerCallback(unitUUID);
        }

        if (listener != null) {
            listener.onRewardedVideoRewarded(rewardItem);
        }
    }

    /**
     * Checks the cached slot for the pid's placement type and, as a side effect, empties stale
     * slots and starts reloads. An empty pid or mediation, or no placement config, returns false
     * with no side effects. A cached ad counts only with a non-empty ad id; rewarded and
     * interstitial also need the adapter to report that id available, native needs the adapter to
     * judge the ad valid, and banner needs only the id.
     */
    public boolean hasAvailableAd(String mediation, String pid) {
        boolean hasAvailableAd = false;
        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(mediation)) {
            return false;
        }
        PlacementEntity placement = CacheConfigManager.getInstance().getPlacement(pid);
        if (placement == null) {
            return false;
        }
        // 广告类型：2Banner，3激励视频，4原生，5插屏
        switch (placement.getAdType()) {
            case 2:
                {
                    BannerAd ad = getCachedBanner(pid);
                    if (ad != null) {
                        if (TextUtils.isEmpty(ad.getAdId())) {
                            // The key is kept with a null value, so later reads treat the slot as
                            // empty; the reload only starts if retryBanner's preconditions hold.
                            bannerCache.put(pid, null);
                            retryBanner(mediation, pid);
                        } else {
                            hasAvailableAd = true;
                        }
                    } else {
                        retryBanner(mediation, pid);
                    }
                }
                break;
            case 3:
                {
                    RewardedVideoAd ad = getCachedRewarded(pid);
                    if (ad != null) {
                        String adId = ad.getAdId();
                        if (TextUtils.isEmpty(adId)) {
                            rewardedCache.put(pid, null);
                            retryRewarded(mediation, pid);
                        } else {
                            // Without an adapter the ad counts as unavailable and is discarded,
                            // just like one the adapter rejects.
                            AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(toAdapterName(mediation));
                            if (adapter != null) {
                                hasAvailableAd = adapter.isAdapterRewardedVideoAvailable(adId);
                            }
                            if (!hasAvailableAd) {
                                rewardedCache.put(pid, null);
                                retryRewarded(mediation, pid);
                            }
                        }
                    } else {
                        retryRewarded(mediation, pid);
                    }
                }
                break;
            case 5:
                {
                    InterstitialAd ad = getCachedInterstitial(pid);
                    if (ad != null) {
                        String adId = ad.getAdId();
                        if (TextUtils.isEmpty(adId)) {
                            interstitialCache.put(pid, null);
                            // Interstitial reloads go through preloadInterstitial, which does
                            // nothing in strict mode while the pid is showing.
                            preloadInterstitial(mediation, pid);
                        } else {
                            AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(toAdapterName(mediation));
                            if (adapter != null) {
                                hasAvailableAd = adapter.isAdapterInterstitialAvailable(adId);
                            }
                            if (!hasAvailableAd) {
                                interstitialCache.put(pid, null);
                                preloadInterstitial(mediation, pid);
                            }
                        }
                    } else {
                        preloadInterstitial(mediation, pid);
                    }
                }
                break;
            case 4:
                {
                    NativeAd ad = getCachedNative(pid);
                    if (ad != null) {
                        if (TextUtils.isEmpty(ad.getAdId())) {
                            nativeCache.put(pid, null);
                            retryNative(mediation, pid);
                        } else {
                            // The native check passes the whole ad to the adapter, not only its
                            // id.
                            AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(toAdapterName(mediation));
                            if (adapter != null) {
                                hasAvailableAd = adapter.isAdapterNativeAdValid(ad);
                            }
                            if (!hasAvailableAd) {
                                nativeCache.put(pid, null);
                                retryNative(mediation, pid);
                            }
                        }
                    } else {
                        retryNative(mediation, pid);
                    }
                }
                break;
            // Any other ad type reports false and starts no reload.
            default:
                break;
        }
        AdLogger.log( "[" + TAG + "]" +
                "work for pid:" + pid + ","
                + "mediation has available:" + hasAvailableAd);
        return hasAvailableAd;
    }

    /**
     * Peek only: unlike takeInterstitial it neither clones nor empties the slot.
     */
    public InterstitialAd getCachedInterstitial(String pid ) {
        InterstitialAd ad = null;
        if (interstitialCache.containsKey(pid)) {
            ad = interstitialCache.get(pid);
        }
        return ad;
    }


    /**
     * Ordinary rewarded entry point with healthMonitor false.
     */
    public void bidRewarded(String mediation, String pid, OnAdCacheStartListener listener) {
        bidRewarded(mediation, pid, listener, false);
    }

    /**
     * Rewarded form of the bid guard; the bid is requested with no size and the result always
     * flows into loadRewardedAd.
     */
    public void bidRewarded(String mediation, String pid, OnAdCacheStartListener listener, boolean healthMonitor) {
        if (isLoading(pid)) {
            return;
        }

        loadingFlags.put(pid, true);

        // 激励视频的竞价请求类型为5
        BidRequester.getInstance().request(BidContext.BID_REWARD_VIDEO,mediation,pid,null,new OnBidResponseListener() {
            @Override
            public void onFailed(SDKBidResponseEntity bidResponse, int errorCode, String reason) {
                loadRewardedAd(mediation, pid, bidResponse, listener,healthMonitor);
            }

            @Override
            public void onSuccess(SDKBidResponseEntity bidResponse) {
                loadRewardedAd(mediation, pid, bidResponse, listener, healthMonitor);
            }
        });
    }

    /**
     * Peek only, like getCachedInterstitial; null for an unknown key or an emptied slot.
     */
    public NativeAd getCachedNative(String key) {
        NativeAd ad = null;
        if (nativeCache.containsKey(key)) {
            ad = nativeCache.get(key);
        }
        return ad;
    }

    /**
     * Peek only, like getCachedInterstitial; null for an unknown key or an emptied slot.
     */
    public RewardedVideoAd getCachedRewarded(String key) {
        RewardedVideoAd ad = null;
        if (rewardedCache.containsKey(key)) {
            ad = rewardedCache.get(key);
        }
        return ad;
    }

    /**
     * False for a pid never bid. The flag stays true from a bid call until the load succeeds, a
     * retry is about to re-bid, a retry streak ends, or a rewarded load proves not supported.
     */
    public boolean isLoading(String pid) {
        if (loadingFlags.containsKey(pid)) {
            return loadingFlags.get(pid);
        }
        return false;
    }

    /**
     * Returns a clone and empties the slot, so each cached banner is handed out once. A new bid
     * then starts at once when a request config exists. It uses the config's placement id and the
     * placement's mediation.
     */
    public BannerAd takeBanner(String pid) {
        BannerAd ad = null;
        if (bannerCache.containsKey(pid)) {
            BannerAd origin = bannerCache.get(pid);
            if (origin != null) {
                ad = (BannerAd) origin.clone();

                // The key stays with a null value, so containsKey remains true for emptied slots;
                // every reader here treats null as empty.
                bannerCache.put(pid, null);

                ConfigRequestTempEntity temp = CacheConfigManager.getInstance().getConfig(pid);
                String mediation = CacheConfigManager.getInstance().getMediation(pid);
                if (temp != null) {
                    // The slot is already null, so the new bid's result fills it; if the pid is
                    // still loading, bidBanner returns at once and no second load starts.
                    bidBanner(mediation, temp.getAdSize(), temp.getPlacementId(), null);
                }
            }
        }
        return ad;
    }

    /**
     * Clones and empties the slot but, unlike takeBanner and takeNative, starts no new bid;
     * showInterstitial bids again when the show ends.
     */
    public InterstitialAd takeInterstitial(String pid) {
        InterstitialAd ad = null;
        if (interstitialCache.containsKey(pid)) {
            InterstitialAd origin = interstitialCache.get(pid);
            if (origin != null) {
                ad = (InterstitialAd) origin.clone();

                interstitialCache.put(pid, null);
            }
        }
        return ad;
    }

    /**
     * Native form of takeBanner: it re-bids at once with the config's nativeType, size and
     * placement id.
     */
    public NativeAd takeNative(String pid) {
        NativeAd ad = null;
        if (nativeCache.containsKey(pid)) {
            NativeAd origin = nativeCache.get(pid);
            if (origin != null) {
                ad = (NativeAd) origin.clone();

                nativeCache.put(pid, null);

                ConfigRequestTempEntity temp = CacheConfigManager.getInstance().getConfig(pid);
                String mediation = CacheConfigManager.getInstance().getMediation(pid);
                if (temp != null) {
                    bidNative(mediation, temp.getNativeType(), temp.getAdSize(), temp.getPlacementId(), null);
                }
            }
        }
        return ad;
    }

    /**
     * Like takeInterstitial, it starts no reload; showRewardedVideo bids again on close, error or
     * exception.
     */
    public RewardedVideoAd takeRewarded(String pid) {
        RewardedVideoAd ad = null;
        if (rewardedCache.containsKey(pid)) {
            RewardedVideoAd origin = rewardedCache.get(pid);
            if (origin != null) {
                ad = (RewardedVideoAd) origin.clone();

                rewardedCache.put(pid, null);
            }
        }
        return ad;
    }


}
