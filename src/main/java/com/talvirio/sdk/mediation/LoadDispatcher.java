/*
 * Turns one load request into a single adapter load whose answer reaches an AdLoadCallback exactly
 * once. The four public loads fix the type code and pass on to load. load resolves the adapter
 * from the mediation name, and the ad unit and placement from CacheConfigManager. When the bid
 * carries keywords, it flags the unit as pre-bid. loadUnit, which OwnAdsManager also calls
 * directly, configures and inits the adapter, then starts the load that matches the type code. A
 * fresh Once wraps the callback on every call, so a listener answer, an unknown type and a thrown
 * exception cannot report twice, and no state outlives a load.
 */
package com.talvirio.sdk.mediation;

import android.text.TextUtils;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;

import java.util.List;

/**
 * Loads one ad through a network adapter and answers the callback exactly once. The mediation
 * loads find the adapter and ad unit of the placement's mediation; OwnAdsManager hands in each ad
 * unit of its waterfall. Ad types are the placement codes: 2 banner, 3 rewarded, 4 native,
 * 5 interstitial, 6 audio, 7 app-open.
 */
public class LoadDispatcher {
    private static final String TAG = "LoadDispatcher";

    /** A failure that a retry cannot mend: no adapter, ad unit or placement for the load. */
    public static final int ERROR_NOT_SUPPORT = -3;

    /**
     * Interstitials have no size or template, so the adapter is handed a null size and template 0.
     */
    public void loadInterstitial(String mediation, String pid, SDKBidResponseEntity bidResponse, boolean healthMonitor, AdLoadCallback<InterstitialAd> callback) {
        load(5, mediation, pid, null, 0, bidResponse, healthMonitor, callback);
    }

    /**
     * nativeType reaches loadUnit as templateType, which only the native case passes on to the
     * adapter.
     */
    public void loadNative(String mediation, int nativeType, AdSize size, String pid, SDKBidResponseEntity bidResponse, boolean healthMonitor, AdLoadCallback<NativeAd> callback) {
        load(4, mediation, pid, size, nativeType, bidResponse, healthMonitor, callback);
    }

    /**
     * The banner size is forwarded unchanged and the template is 0.
     */
    public void loadBanner(String mediation, AdSize size, String pid, SDKBidResponseEntity bidResponse, boolean healthMonitor, AdLoadCallback<BannerAd> callback) {
        load(2, mediation, pid, size, 0, bidResponse, healthMonitor, callback);
    }

    /**
     * As with interstitials, the rewarded adapter call gets a null size.
     */
    public void loadRewarded(String mediation, String pid, SDKBidResponseEntity bidResponse, boolean healthMonitor, AdLoadCallback<RewardedVideoAd> callback) {
        load(3, mediation, pid, null, 0, bidResponse, healthMonitor, callback);
    }

    /**
     * The bid's header-bidding keywords, when there are any, go to the adapter with the ad unit.
     */
    private <T extends NoxAd> void load(int adType, String mediation, String pid, AdSize size, int templateType,
                                        SDKBidResponseEntity bidResponse, boolean healthMonitor, AdLoadCallback<T> callback) {
        AdLogger.log(TAG, "load type:" + adType + ",pid:" + pid + ",mediation:" + mediation + ",health monitor:" + healthMonitor);
        // The mediation string is mapped to an adapter name by ThirdSpecialMediationManagerHelper
        // before the lookup, so the mediation value and the adapter name can differ.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(ThirdSpecialMediationManagerHelper.toAdapterName(mediation));
        // The ad unit is keyed by both pid and mediation, so one placement can have a separate
        // unit for each mediation.
        AdUnitEntity unit = CacheConfigManager.getInstance().getAdUnit(pid, mediation);
        PlacementEntity placement = CacheConfigManager.getInstance().getPlacement(pid);
        // Any one missing piece fails synchronously with -3 before the adapter is touched, so the
        // caller hears the answer on its own thread.
        if (adapter == null || unit == null || placement == null) {
            callback.onExecutorFailed(ERROR_NOT_SUPPORT, "not support branch");
            return;
        }
        // A bid that is null or has empty keywords leaves the unit's pre-bid flag and keywords as
        // they already were; only a bid with keywords sets them.
        if (bidResponse != null && !TextUtils.isEmpty(bidResponse.getKeywords())) {
            unit.setPreBid(true);
            unit.setBidKeywords(bidResponse.getKeywords());
        }
        loadUnit(adType, adapter, unit, placement, size, templateType, callback);
    }

    /**
     * Sets the adapter's debug mode from the options' test mode, inits it for the ad unit (once per
     * adapter) and loads one ad of the type.
     */
    @SuppressWarnings("unchecked")
    <T extends NoxAd> void loadUnit(int adType, AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement,
                                    AdSize size, int templateType, AdLoadCallback<T> callback) {
        // Once is built before the try so that the catch can report through it too. If a listener
        // already answered and a later step throws, the catch's failure is dropped.
        final Once<T> once = new Once<>(callback);
        try {
            // Test mode is read from the global options on every load, so changing the option
            // takes effect on the next load.
            adapter.setDebugMode(ContextProxy.getDefaultContext().getContext(), unit, Telnono.getInstance().getTelnonoOptions().isTestMode());
            adapter.initAdapter(placement.getPlacementId(), ContextProxy.getDefaultContext(), unit, null);
            switch (adType) {
                case 2:
                    // The impression and click callbacks are left empty because this path only
                    // reports the load outcome.
                    adapter.loadAdapterBannerAd(unit, size, placement, null, new OnBannerAdListener() {
                        @Override
                        public void onAdLoaded(BannerAd ad) {
                            once.success((T) ad);
                        }

                        @Override
                        public void onAdError(int code, String msg) {
                            once.failed(code, msg);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClick() {
                        }
                    });
                    break;
                case 3:
                    adapter.loadAdapterRewardedVideo(unit, size, placement, new OnRewardedVideoLoadListener() {
                        @Override
                        public void onLoadSuccess(RewardedVideoAd ad) {
                            once.success((T) ad);
                        }

                        @Override
                        public void onLoadFailed(int code, String msg) {
                            once.failed(code, msg);
                        }
                    });
                    break;
                case 4:
                    adapter.loadAdapterNativeAd(unit, size, placement, templateType, new OnNativeLoadListener() {
                        @Override
                        public void onNativeLoadSuccess(List<NativeAd> list) {
                            // Only the first native ad of the list is passed on; with three ads,
                            // the second and third are dropped. A null or empty list is reported
                            // as a success carrying null, which OwnAdsManager turns into a
                            // failure.
                            once.success(list == null || list.isEmpty() ? null : (T) list.get(0));
                        }

                        @Override
                        public void onNativeLoadFailed(int code, String msg) {
                            once.failed(code, msg);
                        }
                    });
                    break;
                case 5:
                    adapter.loadAdapterInterstitialAd(unit, size, placement, new OnInterstitialLoadListener() {
                        @Override
                        public void onInterstitialLoadSuccess(InterstitialAd ad) {
                            once.success((T) ad);
                        }

                        @Override
                        public void onInterstitialLoadFailed(int code, String msg) {
                            once.failed(code, msg);
                        }
                    });
                    break;
                case 6:
                    adapter.loadAdapterAudioAd(unit, size, placement, new OnAudioLoadListener() {
                        @Override
                        public void onLoadSuccess(AudioAd ad) {
                            once.success((T) ad);
                        }

                        @Override
                        public void onLoadFailed(int code, String msg) {
                            once.failed(code, msg);
                        }
                    });
                    break;
                case 7:
                    adapter.loadAdapterAppOpenAd(unit, size, placement, new OnAppOpenAdsLoadListener() {
                        @Override
                        public void onAppOpenAdsLoadSuccess(AppOpenAd ad) {
                            once.success((T) ad);
                        }

                        @Override
                        public void onAppOpenAdsLoadFailed(int code, String msg) {
                            once.failed(code, msg);
                        }
                    });
                    break;
                default:
                    // An unknown type code, for example 1, fails at once with -3, the same code
                    // used when no adapter, unit or placement exists.
                    once.failed(ERROR_NOT_SUPPORT, "ad type unknown:" + adType);
                    break;
            }
        } catch (Exception | Error e) {
            // Catching Error as well as Exception means a linkage error thrown from an adapter's
            // network library also ends as a -1 failure instead of crashing the caller.
            once.failed(-1, "load exception");
        }
    }

    /** Passes on the first answer of a load and drops any later one. */
    private static class Once<T> {
        private final AdLoadCallback<T> callback;
        /**
         * done is read and written only inside the synchronized methods, so two answers arriving
         * on different threads cannot both get through.
         */
        private boolean done;

        Once(AdLoadCallback<T> callback) {
            this.callback = callback;
        }

        /**
         * The callback runs while this Once's lock is held, so a callback that re-enters the same
         * Once just finds done set.
         */
        synchronized void success(T ad) {
            if (!done) {
                done = true;
                callback.onExecutorSuccess(ad);
            }
        }

        synchronized void failed(int code, String msg) {
            if (!done) {
                done = true;
                callback.onExecutorFailed(code, msg);
            }
        }
    }
}
