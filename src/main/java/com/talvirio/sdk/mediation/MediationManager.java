/*
 * Validates a placement id before each cache or show call, reports any failure through the
 * caller's listener with code -1, and otherwise branches on the mediation name read from
 * CacheConfigManager. Validation checks, in order, a non-empty id, an existing placement and a
 * matching ad type code: 2 banner, 3 rewarded, 4 native, 5 interstitial, 6 audio, 7 app-open.
 * Cache methods look the placement up through AdPlacementManager, while show methods and the audio
 * guard use CacheConfigManager. Banner and interstitial shows first check BiddingManager for a DSP
 * win, and audio and app-open calls have only the Telnono branch.
 */
package com.talvirio.sdk.mediation;

import android.text.TextUtils;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.common.log.DebugLogger;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.utils.AdSizeValidator;

/**
 * Routes cache, show and release calls for a placement to the loader for its configured mediation.
 * The AdMob, PrebidMoPub, MoPub, IronSource and AppLovin branches go to
 * ThirdSpecialMediationManagerHelper, and Telnono goes to OwnAdsManager. Any other value fails
 * through the listener.
 */
public class MediationManager {

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static MediationManager instance;

    public static MediationManager getInstance() {
        if (instance == null) {
            instance = new MediationManager();
        }
        return instance;
    }

    /**
     *  cache banner
     * @param index
     * @param pid placement
     * @param effectListener result listener
     */
    public void cacheBanner(int index, AdSize adSize, String pid, OnAdCacheStartListener effectListener) {
        // checkPlacement has already called startFailed when it returns true, so this only stops.
        if (checkPlacement(pid, 2, effectListener)) {
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);
        // The mediation name is fetched from CacheConfigManager on each call, separately from the
        // placement checked above. A null name makes this string switch throw NullPointerException
        // before any branch runs; the same holds for every switch in this class.
        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                // The third-party helper receives no index; only the Telnono loader takes it.
                ThirdSpecialMediationManagerHelper.getInstance().bidBanner(mediation, adSize, pid, effectListener);
                break;
            case "Telnono":
                AdLogger.log("mediation branch: SampleAds");
                OwnAdsManager.getInstance().cacheBanner(index, adSize, pid, effectListener);
                break;
            default:
                AdLogger.log("mediation branch: IronSource,unrealized");
                // Unrecognised names fail with -1 through startFailed; with a null listener the
                // failure goes unreported.
                if (effectListener != null) {
                    effectListener.startFailed(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * display the cached banner in the view
     *
     * @param pid              placement
     * @param bannerView       the view the banner is shown in
     * @param effectListener show banner callback
     */
    public void showBanner(String pid, NoxBannerView bannerView, OnBannerShowListener effectListener) {
        // Show methods validate against CacheConfigManager's placement rather than
        // AdPlacementManager, and the error text goes to onBannerError.
        String error = checkShowPlacement(pid, 2);
        if (error != null) {
            if (effectListener != null) {
                effectListener.onBannerError(-1, error);
            }
            return;
        }

        // As for interstitials, a DSP bid win takes over the show.
        if (BiddingManager.getInstance().isDspWin(pid)) {
            // The DSP path returns without consulting the mediation name.
            BiddingManager.getInstance().showBannerBidding(pid, bannerView, effectListener);
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);
        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                ThirdSpecialMediationManagerHelper.getInstance().showBanner(mediation, pid, bannerView, effectListener);
                break;
            case "Telnono":
                OwnAdsManager.getInstance().showBanner(pid, bannerView, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.onBannerError(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * display the cached native ad in the view
     *
     * @param pid              placement
     * @param nativeView       the view the native ad is shown in
     * @param effectListener show native callback
     */
    public void showNative(String pid, NoxNativeView nativeView, OnNativeShowListener effectListener) {
        // Native shows have no DSP check, so after validation they go straight to the mediation
        // branch.
        String error = checkShowPlacement(pid, 4);
        if (error != null) {
            if (effectListener != null) {
                effectListener.onTemplateError(-1, error);
            }
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);
        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                ThirdSpecialMediationManagerHelper.getInstance().showNative(mediation, pid, nativeView, effectListener);
                break;
            case "Telnono":
                OwnAdsManager.getInstance().showNative(pid, nativeView, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.onTemplateError(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * the placement's first cached native ad as the public API describes it, or null when none
     */
    public AiadNative getNative(String pid) {
        // Any validation failure yields null here, since there is no listener to tell.
        if (checkShowPlacement(pid, 4) != null) {
            return null;
        }
        // Telnono reads slot 0 of AdCache; every other name, including null because equals is
        // called on the literal, asks the helper for its cached ad.
        NativeAd ad = "Telnono".equals(CacheConfigManager.getInstance().getMediation(pid))
                ? AdCache.getInstance().getNativeAd(pid, 0) : ThirdSpecialMediationManagerHelper.getInstance().getCachedNative(pid);
        // describe converts the internal NativeAd to the public AiadNative type.
        return ad == null ? null : ad.describe();
    }

    // Returns why the placement cannot be shown as the type, or null when it can
    private String checkShowPlacement(String pid, int type) {
        // Checks run in order and the first failure wins. Example: an interstitial placement (type
        // 5) checked with type 2 passes the first two tests and returns the wrong-type message.
        if (TextUtils.isEmpty(pid)) {
            return "no placement";
        }
        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(pid);
        if (placementEntity == null) {
            return "placement not available";
        }
        return placementEntity.getAdType() != type ? "ad type is wrong,check your placement id!" : null;
    }

    // Returns true when the placement is invalid; the listener has then been told why
    private boolean checkPlacement(String pid, int type, OnAdCacheStartListener effectListener) {
        // Same three checks as checkShowPlacement, but against AdPlacementManager and reported
        // through startFailed; true means the caller must stop.
        if (TextUtils.isEmpty(pid)) {
            if (effectListener != null) {
                effectListener.startFailed(-1, "no placement");
            }
            return true;
        }

        PlacementEntity placementEntity = AdPlacementManager.getInstance().getPlacement(pid);

        DebugLogger.log("MediationManager", "invalid----" + placementEntity + "----placement:" + pid);
        if (placementEntity == null) {
            if (effectListener != null) {
                effectListener.startFailed(-1, "placement not available");
            }
            return true;
        }

        if (placementEntity.getAdType() != type) {
            if (effectListener != null) {
                effectListener.startFailed(-1, "ad type is wrong,check your placement id!");
            }
            return true;
        }
        return false;
    }


    /**
     * cache audio
     * @param adSize
     * @param pid placement
     * @param effectListener result listener
     */
    public void cacheAudio(AdSize adSize, String pid, OnAdCacheStartListener effectListener) {

        // Type 6 is audio, which only the Telnono branch serves.
        if (checkPlacement(pid, 6, effectListener)) {
            return ;
        }

         String mediation = CacheConfigManager.getInstance().getMediation(pid);

        // Audio has one branch; every other name fails through startFailed.
        switch (mediation) {
            case "Telnono":
                OwnAdsManager.getInstance().cacheAudio(adSize, pid, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.startFailed(-1, "not support mediation branch");
                }
                break;
        }
    }

    public void showAudio(String pid, OnAudioShowListener listener) {

        // Performs the checkShowPlacement checks inline so each failure goes to onAudioError
        // instead of a returned string.
        if (TextUtils.isEmpty(pid)) {
            if (listener != null) {
                listener.onAudioError(-1, "no placement");
            }
            return;
        }

        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(pid);
        DebugLogger.log("MediationManager", "invalid----" + placementEntity + "----placement:" + pid);

        if (placementEntity == null) {
            if (listener != null) {
                listener.onAudioError(-1, "placement not available");
            }
            return;
        }

        if (placementEntity.getAdType() != 6) {
            if (listener != null) {
                listener.onAudioError(-1, "ad type is wrong,check your placement id!");
            }
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        switch (mediation) {
            case "Telnono":
                OwnAdsManager.getInstance().showAudio(pid, listener);
                break;
            default:
                if (listener != null) {
                    listener.onAudioError(-1, "not support mediation branch");
                }
                break;
        }
    }

    public void releaseAd(String pid) {
        // Empty, unknown or non-audio placements return silently, as there is no listener to
        // report to.
        if (!isAudioPlacement(pid)) {
            return;
        }
        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        // Only Telnono is released; other names fall to a no-op default.
        switch (mediation) {
            case "Telnono":
                OwnAdsManager.getInstance().releaseAd(pid);
                break;
            default:
                break;
        }
    }

    /**
     * Same audio-only guard as releaseAd, with Telnono as the only branch that destroys.
     */
    public void destroyAd(String pid) {
        if (!isAudioPlacement(pid)) {
            return;
        }
        // equals on the literal tolerates a null mediation name, which simply skips the destroy.
        if ("Telnono".equals(CacheConfigManager.getInstance().getMediation(pid))) {
            OwnAdsManager.getInstance().destroyAd(pid);
        }
    }

    /**
     * True only for a non-empty id whose CacheConfigManager placement exists with type 6.
     */
    private boolean isAudioPlacement(String pid) {
        if (TextUtils.isEmpty(pid))
            return false;

        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(pid);
        DebugLogger.log("MediationManager", "invalid----" + placementEntity + "----placement:" + pid);
        if (placementEntity == null) {
            return false;
        }

        if (placementEntity.getAdType() != 6) {
            return false;
        }

        return true;
    }

    /**
     * cache interstitial
     *
     * @param pid              placement
     * @param effectListener result listener
     */
    public void cacheInterstitial(String pid, OnAdCacheStartListener effectListener) {
        // Interstitial placements must be type 5.
        if (checkPlacement(pid, 5, effectListener)) {
            return ;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                ThirdSpecialMediationManagerHelper.getInstance().bidInterstitial(mediation, pid, effectListener);
                break;
            case "Telnono":
                OwnAdsManager.getInstance().cacheInterstitial(pid, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.startFailed(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * display interstitial page
     *
     * @param pid              placement
     * @param effectListener show interstitial callback
     */
    public void showInterstitial(String pid, OnInterstitialShowListener effectListener) {
        // Repeats the checkShowPlacement checks inline so failures go to onInterstitialError.
        if (TextUtils.isEmpty(pid)) {
            if (effectListener != null) {
                effectListener.onInterstitialError(-1, "no placement");
            }
            return ;
        }

        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(pid);
        DebugLogger.log("MediationManager", "invalid----" + placementEntity + "----placement:" + pid);

        if (placementEntity == null) {
            if (effectListener != null) {
                effectListener.onInterstitialError(-1, "placement not available");
            }
            return ;
        }

        if (placementEntity.getAdType() != 5) {
            if (effectListener != null) {
                effectListener.onInterstitialError(-1, "ad type is wrong,check your placement id!");
            }
            return ;
        }

        // The DSP check comes after validation and before the mediation lookup, so a DSP win is
        // shown even when the mediation name matches no branch.
        if (BiddingManager.getInstance().isDspWin(pid)){
            BiddingManager.getInstance().showInterstitial(pid, effectListener);
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                ThirdSpecialMediationManagerHelper.getInstance().showInterstitial(mediation, pid, effectListener);
                break;
            case "Telnono":
                OwnAdsManager.getInstance().showInterstitial(pid, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.onInterstitialError(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * cache rewardedvideo
     *
     * @param pid              placement
     * @param effectListener cache reawrdedvideo callback
     */
    public void cacheRewardedVideo(String pid, OnAdCacheStartListener effectListener) {
        // Rewarded placements must be type 3.
        if (checkPlacement(pid, 3, effectListener)) {
            return ;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                ThirdSpecialMediationManagerHelper.getInstance().bidRewarded(mediation, pid, effectListener);
                break;
            case "Telnono":
                OwnAdsManager.getInstance().cacheRewardedVideo(pid, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.startFailed(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * display rewardedvideo page
     *
     * @param pid              placement
     * @param effectListener show rewarded video callback
     */
    public void showRewardedVideo(String pid, OnRewardedVideoShowListener effectListener) {
        // Rewarded shows have no DSP check, unlike banner and interstitial, and repeat the inline
        // checks for onRewardedVideoError.
        if (TextUtils.isEmpty(pid)) {
            if (effectListener != null) {
                effectListener.onRewardedVideoError(-1, "no placement");
            }
            return;
        }

        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(pid);
        DebugLogger.log("MediationManager", "invalid----" + placementEntity + "----placement:" + pid);

        if (placementEntity == null) {
            if (effectListener != null) {
                effectListener.onRewardedVideoError(-1, "placement not available");
            }
            return;
        }

        if (placementEntity.getAdType() != 3) {
            if (effectListener != null) {
                effectListener.onRewardedVideoError(-1, "ad type is wrong,check your placement id!");
            }
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                ThirdSpecialMediationManagerHelper.getInstance().showRewardedVideo(mediation, pid, effectListener);
                break;
            case "Telnono":
                OwnAdsManager.getInstance().showRewardedVideo(pid, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.onRewardedVideoError(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * cache native
     * @param adSize
     * @param pid placement
     * @param moveId
     * @param effectListener result listener
     */
    public void cacheNative(AdSize adSize, String pid, int moveId, OnAdCacheStartListener effectListener) {

        if (checkPlacement(pid, 4, effectListener)) {
            return ;
        }

        // validate runs before the null check below, so it receives whatever adSize the caller
        // passed, null included.
        AdSizeValidator.validate(adSize);

        // Native is the only cache call here that rejects a null size; banner, audio and app-open
        // pass it on unchecked.
        if (adSize == null) {
            if (effectListener != null) {
                effectListener.startFailed(-1, "you must forget set AdSize");
            }
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);
        switch (mediation) {
            case "AdMob":
            case "PrebidMoPub":
            case "MoPub":
            case "IronSource":
            case "AppLovin":
                // The native layout type is looked up per placement from CacheConfigManager and
                // passed to the helper together with the size.
                ThirdSpecialMediationManagerHelper.getInstance().bidNative(mediation, CacheConfigManager.getInstance().getNativeType(pid), adSize, pid, effectListener);
                break;
            case "Telnono":
                // moveId is only forwarded to the Telnono loader; the
                // ThirdSpecialMediationManagerHelper branch ignores it.
                OwnAdsManager.getInstance().cacheNative(adSize, pid, moveId, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.startFailed(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * cache status
     *
     * @param pid placement
     * @return status
     */
    public boolean isReady(String pid) {
        // No type check and no listener: false for an unavailable placement or an unrecognised
        // mediation name, otherwise whatever the chosen branch reports.
        if (CacheConfigManager.getInstance().isPlacementAvailable(pid)) {
            String mediation = CacheConfigManager.getInstance().getMediation(pid);
            boolean isReady = false;
            switch (mediation) {
                case "AdMob":
                case "PrebidMoPub":
                case "MoPub":
                case "IronSource":
                case "AppLovin":
                    // Third-party readiness is asked per mediation name and placement.
                    isReady = ThirdSpecialMediationManagerHelper.getInstance().hasAvailableAd(mediation, pid);
                    break;
                case "Telnono":
                   isReady = OwnAdsManager.getInstance().isReady(pid);
                    break;
                default:
                    break;
            }
            return isReady;
        } else {
            return false;
        }
    }

    /**
     * display AppOpen page
     *
     * @param pid              placement
     * @param effectListener show appOpen callback
     */
    public void showAppOpen(String pid, OnAppOpenAdsShowListener effectListener) {
        // App-open shows use the same check order as the other show methods, reporting through
        // onAppOpenAdsError.
        if (TextUtils.isEmpty(pid)) {
            if (effectListener != null) {
                effectListener.onAppOpenAdsError(-1, "no placement");
            }
            return;
        }

        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(pid);
        DebugLogger.log("MediationManager", "invalid----" + placementEntity + "----placement:" + pid);

        if (placementEntity == null) {
            if (effectListener != null) {
                effectListener.onAppOpenAdsError(-1, "placement not available");
            }
            return;
        }

        // Type 7 is app-open, which only the Telnono branch serves.
        if (placementEntity.getAdType() != 7) {
            if (effectListener != null) {
                effectListener.onAppOpenAdsError(-1, "ad type is wrong,check your placement id!");
            }
            return;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        // Only Telnono serves app-open; any other name fails through onAppOpenAdsError.
        switch (mediation) {
            case "Telnono":
                OwnAdsManager.getInstance().showAppOpen(pid, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.onAppOpenAdsError(-1, "not support mediation branch");
                }
                break;
        }
    }

    /**
     * cache AppOpen
     *
     * @param adSize
     * @param pid              placement
     * @param effectListener cache apopen callback
     */
    public void cacheAppOpen(AdSize adSize, String pid, OnAdCacheStartListener effectListener) {
        // App-open placements must be type 7; the size then goes to Telnono without a null check.
        if (checkPlacement(pid, 7, effectListener)) {
            return ;
        }

        String mediation = CacheConfigManager.getInstance().getMediation(pid);

        switch (mediation) {
            case "Telnono":
                OwnAdsManager.getInstance().cacheAppOpen(adSize, pid, effectListener);
                break;
            default:
                if (effectListener != null) {
                    effectListener.startFailed(-1, "not support mediation branch");
                }
                break;
        }
    }
}
