/*
 * Wraps one ad network behind a shared set of load, show, availability and destroy calls for
 * banner, native, interstitial, rewarded video, app-open and audio ads. The formats an adapter
 * handles are set by which Mediation*Ad interfaces the concrete subclass implements. Each load,
 * show, availability and destroy entry point tests that with instanceof, casts this to the
 * interface and delegates to it. Loads generate an ad id, pass it to the network, and on success
 * wrap the network's result in a new SDK entity from the matching createNox method. Shows wrap the
 * caller's listener to log each callback and record impressions with ImpressionTracker. For
 * interstitial, rewarded and app-open ads they also raise the app-open manager's full-screen flag
 * during the show.
 */
package com.talvirio.sdk.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.ImpressionTracker;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.core.util.IdGenerator;
import com.talvirio.sdk.support.utils.TimeUtils;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.log.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most public entry points are final, so a subclass changes their behavior only through the
 * interface methods they delegate to. loadAdapterAudioAd, loadAdapterAppOpenAd, getContext and the
 * no-op hooks are left overridable. Initialization state lives in the isInit and isIniting flags
 * of each instance.
 */
public abstract class AbstractAdapter {
    private static final String TAG = "[AbstractAdapter] ";
    /**
     * Native template state listeners, keyed by the seqId given to registerNativeStateListener;
     * registering the same seqId again replaces the earlier listener. The map is protected so
     * subclasses can look a listener up.
     */
    protected Map<String, OnNativeTemplateStateListener> templateListeners = new HashMap<>();
    protected Map<String, OnAdapterVideoShowListener> videoShowListeners = new HashMap<>();
    protected Map<String, OnInterstitialShowListener> interstitialShowListeners = new HashMap<>();
    /**
     * Holds the listener from the latest initAdapter call, including calls that return early
     * because the adapter is already initialized.
     */
    protected OnVideoPlacementAvailableListener availableListener;
    /**
     * Set once in the constructor; getSourceName derives from it the source name and source type
     * stamped on every ad this class builds.
     */
    private String adapterName;
    /**
     * Set by setDebugMode; logable() is true when this flag or the global AdLogger switch is on.
     */
    private boolean isDebug = false;

    // Default init, no need to wait for the result
    private boolean isInit = false;
    /**
     * True only while an initAdapterForResult call is waiting for its callback; initAdapter
     * neither reads nor sets it.
     */
    private boolean isIniting = false;

    /**
     * The name given here is the prefix in errorLog lines and the input to getSourceName.
     */
    public AbstractAdapter(String adapterName) {
        this.adapterName = adapterName;
    }

    /**
     * Reads the application label through its string resource id. When the manifest gives the
     * label as a literal string rather than a resource, labelRes is 0 and getString throws. The
     * catch turns that, like any other failure, into a null result after printing the stack trace.
     */
    protected synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each isXSupport check tests whether the concrete subclass implements that format's
     * interface; the matching getXAgent then casts this to it.
     */
    private boolean isBannerSupport() {
        return (this instanceof MediationBannerAd);
    }

    private boolean isAudioAdSupport(){
        return (this instanceof MediationAudioAd);
    }

    private boolean isAppOpenAdSupport() {
        return (this instanceof MediationAppOpenAd);
    }

    /**
     * Every caller runs the instanceof check first, so the cast succeeds there. The catch only
     * turns an unexpected failure into null, which callers treat the same as an unsupported
     * format.
     */
    private MediationBannerAd getBannerAgent() {
        MediationBannerAd bannerAd = null;
        try {
            bannerAd = (MediationBannerAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return bannerAd;
    }

    /**
     * Same cast-or-null pattern as getBannerAgent, for the app-open interface used by the app-open
     * load, show and availability methods.
     */
    private MediationAppOpenAd getAppOpenAdAgent() {
        MediationAppOpenAd appOpenAdAd = null;
        try {
            appOpenAdAd = (MediationAppOpenAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return appOpenAdAd;
    }

    /**
     * Same cast-or-null pattern for the audio interface, used by audio load, show, pause, resume
     * and availability.
     */
    private MediationAudioAd getAudioAdAgent() {
        MediationAudioAd audioAd = null;
        try {
            audioAd = (MediationAudioAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return audioAd;
    }

    private boolean isRewardedVideoSupport() {
        return (this instanceof MediationRewardedVideoAd);
    }

    /**
     * Same cast-or-null pattern for the rewarded video interface.
     */
    private MediationRewardedVideoAd getRewardAgent() {
        MediationRewardedVideoAd reward = null;
        try {
            reward = (MediationRewardedVideoAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return reward;
    }

    private boolean isInterstitialSupport() {
        return (this instanceof MediationInterstitialAd);
    }

    /**
     * Same cast-or-null pattern for the interstitial interface.
     */
    private MediationInterstitialAd getInterstitialAgent() {
        MediationInterstitialAd interstitial = null;
        try {
            interstitial = (MediationInterstitialAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return interstitial;
    }

    private boolean isNativeSupport() {
        return (this instanceof MediationNativeAd);
    }

    /**
     * Same cast-or-null pattern for the native interface, used by native load, show, validity and
     * destroy.
     */
    private MediationNativeAd getNativeAgent() {
        MediationNativeAd nativeAd = null;
        try {
            nativeAd = (MediationNativeAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return nativeAd;
    }

    /**
     * Called by initAdapter only while isInit is false, with the Android context taken out of the
     * BaseContext. Any exception it throws is caught and logged there and does not reach the
     * caller.
     */
    protected abstract void init(Context context, AdUnitEntity adUnitConfig, OnVideoPlacementAvailableListener listener);

    /**
     * The default body does nothing and never calls the listener. A subclass used through
     * initAdapterForResult has to override it and report through the listener, because only those
     * callbacks or a thrown exception clear the in-flight flag.
     */
    protected void initForResult(Context context, AdUnitEntity unitConfig, OnAdapterInitListener initListener) {
    }

    public String getAdapterName() {
        return adapterName;
    }

    public abstract String getAdapterVersion();

    /**
     * Overridable; the default derives the network SDK version from the adapter version string.
     */
    public String getMediationSDKVersion() {
        return getDefaultMediationSDKVersion();
    }

    protected final String getDefaultMediationSDKVersion(){
        String adapterVersion = getAdapterVersion();
        return adapterVersion.substring(0, adapterVersion.lastIndexOf("."));
    }

    /**
     * The default returns null; an adapter whose network exposes a title can override it.
     */
    public String getNativeAdTitle(NativeAd nativeAd) {
        return null;
    }

    /**
     * Removes every occurrence of "Adapter" and trims, so "FooAdapter " becomes "Foo", and a null
     * name stays null. The catch also takes Error and then returns the name unchanged.
     */
    private String getSourceName() {
        try {
            if (adapterName == null) {
                return null;
            }
            return adapterName.replace("Adapter", "").trim();
        } catch (Exception|Error e) {
            e.printStackTrace();
            return adapterName;
        }
    }

    /**
     * Protected wrapper over TimeUtils.isInPeriod, so subclasses can apply the same age test that
     * isAdapterNativeAdValid applies to native ads.
     */
    protected boolean isInPeriodTime(long adShowTime, long validThreshold){
        return TimeUtils.isInPeriod(adShowTime, validThreshold);
    }

    /**
     * The input is the placement id followed by the current time in milliseconds. Two ids
     * generated for the same placement within one millisecond therefore get the same input string,
     * and a null pid is joined as the text "null".
     */
    protected final String generateAdId(String pid) {
        return IdGenerator.generate(pid + System.currentTimeMillis());
    }

    /**
     * Written only when logable() is true, prefixed with the adapter name in brackets.
     */
    protected final void errorLog(String errorInfo) {
        if (logable()) {
            AdLogger.error("[" + getAdapterName() + "] " + errorInfo);
        }
    }

    /**
     * Records which placement and source id the adapter is working on, under the same logable()
     * gate.
     */
    protected final void errorLog(String placementId, String sourceId) {
        if (logable()) {
            AdLogger.error("[" + getAdapterName() + "]work for " + placementId + "," + sourceId);
        }
    }

    /**
     * One-shot initialization that does not wait for a result. A null adUnitConfig skips only the
     * start log; init still receives the null config. The caller is never told whether init
     * succeeded.
     */
    public final void initAdapter(String pid, BaseContext context, AdUnitEntity adUnitConfig, OnVideoPlacementAvailableListener videoPlacementAvailableListener) {
        availableListener = videoPlacementAvailableListener;
        if(isInit){
            return;
        }
        // The flag is set before init runs, so a re-entrant call made from inside init returns at
        // once. If init throws, the exception is only logged and the flag stays set, so later
        // calls do not run init again.
        isInit = true;

        if(adUnitConfig != null){
            AdLogger.debug(TAG+",pid:"+pid+",source:"+adUnitConfig.getAdSource()+",adapter init start");
        }

        try {
            init(context.getContext(), adUnitConfig, videoPlacementAvailableListener);
        } catch (Exception e) {
            Log.w(TAG, "init exception");
        }
    }

    /**
     * Read by subclasses; it also reports success after an initAdapterForResult call that
     * completed, because the success callback sets the same flag.
     */
    protected final boolean isInit(){
        return isInit;
    }

    /**
     * Setting it to false makes the next initAdapter or initAdapterForResult call start init
     * again. Setting it to true makes both skip init; initAdapterForResult then reports success at
     * once.
     */
    protected void setInit(boolean b){
        isInit = b;
    }

    /**
     * Has three outcomes. An adapter already initialized, including through initAdapter, reports
     * success at once. A call made while another is still pending reports failure at once.
     * Otherwise initForResult runs with a wrapping listener that updates both flags before
     * forwarding.
     */
    public final void initAdapterForResult(String pid, BaseContext context, AdUnitEntity adUnitConfig, OnAdapterInitListener listener){
        //not repeat init
        if(isInit){
            if(listener!= null){
                listener.onInitSuccess();
            }
            return;
        }

        // A second caller that arrives while the first init is pending gets a failure right away;
        // it is not queued and never hears the later outcome.
        if(isIniting){
            if(listener!= null){
                listener.onInitFailed();
            }
            return;
        }

        // Set before calling initForResult so that a re-entrant or concurrent call in the meantime
        // takes the in-flight branch above. The flag is cleared by the callbacks below, or when
        // initForResult throws. If it never calls back, isIniting stays true and every later call
        // is answered with failure.
        isIniting = true;

        AdLogger.debug(TAG+",pid:"+pid+",source:"+adUnitConfig.getAdSource()+",adapter init");
        try {
            // The wrapper updates the flags before forwarding to the caller's listener, so a
            // caller that checks or retries from inside its callback sees the settled state.
            this.initForResult(context.getContext(), adUnitConfig, new OnAdapterInitListener() {
                @Override
                public void onInitFailed() {
                    AdLogger.debug(TAG+",pid:"+pid+",source:"+adUnitConfig.getAdSource()+",adapter init failed");
                    // Failure clears both flags, so the next call runs a fresh initForResult
                    // instead of being short-circuited.
                    isInit = false;
                    isIniting = false;
                    if(listener!= null){
                        listener.onInitFailed();
                    }
                }

                @Override
                public void onInitSuccess() {
                    AdLogger.debug(TAG+",pid:"+pid+",source:"+adUnitConfig.getAdSource()+",adapter init success");
                    // Success sets isInit, so every later call to either init method returns at
                    // once, and this method reports success.
                    isInit = true;
                    isIniting = false;
                    if(listener!= null){
                        listener.onInitSuccess();
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously by initForResult arrive here. The in-flight
            // flag is cleared so a later call can try again, and isInit is left as it was.
            Log.w(TAG, "init exception");
            isIniting = false;
            if(listener!= null){
                listener.onInitFailed();
            }
        }
    }

    /**
     * The base version only records the flag. The context and unit config are passed for
     * subclasses that override this method.
     */
    public void setDebugMode(Context context, AdUnitEntity adUnitEntity, boolean debug){
        isDebug = debug;
    }

    protected final boolean isDebug(){
        return isDebug;
    }

    protected final boolean logable(){
        // Logging is on if either the global AdLogger switch or this adapter's own debug flag is
        // set.
        return AdLogger.isEnabled() || isDebug;
    }

    /**
     * No-op by default; an overriding subclass receives the context and unit config.
     */
    public void startDebuggerView(Context context, AdUnitEntity unit){}

    /**
     * No-op by default; nothing in this class calls it.
     */
    public void resetAdapter(){}

    /**
     * Checks support and a non-empty source id, then asks the audio agent to load under a freshly
     * generated ad id. placementEntity and adUnitConfig are read before the try, so both must be
     * non-null. Problems found before the agent call are reported with code -1 and a short
     * message.
     */
    public void loadAdapterAudioAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity,
                                       final OnAudioLoadListener listener) {
        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            if (listener != null) {
                listener.onLoadFailed(-1, "not support");
            }
            return;
        }

        final String pid = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        if(TextUtils.isEmpty(sourceId)){
            if (listener != null) {
                listener.onLoadFailed(-1, "params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",audio load start");

        // The try covers only what loadAudioAd throws synchronously; an exception raised later
        // inside one of the callbacks is not caught here.
        try {
            final String adId = generateAdId(pid);

            getAudioAdAgent().loadAudioAd(getContext(), pid, sourceId, adId, adUnitConfig, adSize, new OnAudioLoadListener() {
                @Override
                public void onLoadSuccess(AudioAd audioAd) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",audio load success");
                    // The network's ad supplies only revenue, format and real source. The caller
                    // receives the new wrapper, which carries the same generated ad id as the
                    // load. Later show, pause, resume and availability calls find the ad by that
                    // id.
                    AudioAd noxAudioAd = createNoxAudioAd(adId,
                            placementEntity,
                            adUnitConfig, audioAd);

                    if (listener != null) {
                        listener.onLoadSuccess(noxAudioAd);
                    }
                }

                @Override
                public void onLoadFailed(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",audio load failed,code:" + code + ",message:" + error);
                    if (listener != null) {
                        listener.onLoadFailed(code, error);
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",audio load exception");
            if (listener != null) {
                listener.onLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Needs an ad with an ad id, a placement id and a source id, and an Activity from
     * getContext(). Audio show does not touch the app-open full-screen flag, unlike interstitial,
     * rewarded and app-open show.
     */
    public final void showAdapterAudioAd(AudioAd audioAd, final OnAudioShowListener audioShowListener){

        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            if (audioShowListener != null) {
                audioShowListener.onAudioError(-1, "not support");
            }
            return;
        }

        if (audioAd == null) {
            if (audioShowListener != null) {
                audioShowListener.onAudioError(-1, "third params error");
            }
            return;
        }

        final String adId = audioAd.getAdId();
        final String pid = audioAd.getPlacementId();
        final String sourceId = audioAd.getSourceId();

        // A missing context and an application context both fail here with "third params error",
        // because the agent is given getContext() and the instanceof Activity test rejects
        // anything but an Activity.
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
            if (audioShowListener != null) {
                audioShowListener.onAudioError(-1, "third params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + audioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio show start");

        try {
            getAudioAdAgent().showAudioAd(getContext(), audioAd, new OnAudioShowListener() {
                @Override
                public void onAudioError(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + audioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio error,code:" + code + ",message:" + error);
                    if (audioShowListener != null) {
                        audioShowListener.onAudioError(code, error);
                    }
                }

                @Override
                public void onAudioClick() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + audioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio click");
                    if(audioShowListener != null) {
                        audioShowListener.onAudioClick();
                    }
                }

                @Override
                public void onAudioReward() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + audioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio rewarded");
                    if (audioShowListener != null) {
                        audioShowListener.onAudioReward();
                    }
                }

                @Override
                public void onAudioImpression() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + audioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio impression");
                    // The impression is recorded before the caller is told, so tracking happens
                    // even when no listener was given.
                    ImpressionTracker.getInstance().recordImpression(audioAd);
                    if (audioShowListener != null) {
                        audioShowListener.onAudioImpression();
                    }
                }

                @Override
                public void onAudioClose() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + audioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio close");
                    if (audioShowListener != null) {
                        audioShowListener.onAudioClose();
                    }
                }
            });
        } catch (Exception e) {
            // Only a synchronous throw from showAudioAd reaches here; it is reported to the caller
            // as code -1 "show exception".
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + audioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio exception");
            if (audioShowListener != null) {
                audioShowListener.onAudioError(-1, "show exception");
            }
            return;
        }
    }

    /**
     * Silently ignores an unsupported adapter, a null ad or an empty ad id. The agent is addressed
     * only by the ad id generated at load time.
     */
    public final void pauseAdapterAudioAd(AudioAd audioAd){
        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            return;
        }

        if (audioAd == null) {
            return;
        }

        final String adId = audioAd.getAdId();
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        try {
            getAudioAdAgent().pauseAd(adId);
        } catch (Exception e) {
            Log.w(TAG, "audio pause exception");
        }
    }

    /**
     * Mirror of pauseAdapterAudioAd with the same silent checks; an exception from the agent is
     * logged and not passed on.
     */
    public final void resumeAdapterAudioAd(AudioAd audioAd){
        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            return;
        }

        if (audioAd == null) {
            return;
        }

        final String adId = audioAd.getAdId();
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        try {
            getAudioAdAgent().resumeAd(adId);
        } catch (Exception e) {
            Log.w(TAG, "audio resume exception");
        }
    }

    /**
     * Returns false for an unsupported adapter or an empty id. It also returns false when the
     * agent throws, so callers cannot tell an error from an ad that is not ready.
     */
    public final boolean isAdapterAudioAdAvailable(String adId) {
        if (!isAudioAdSupport() || TextUtils.isEmpty(adId) || getAudioAdAgent() == null) {
            return false;
        }

        boolean isAvailable = false;
        try {
            isAvailable = getAudioAdAgent().isAudioAdAvailable(adId);
        } catch (Exception e) {
            Log.w(TAG, "audio available exception");
        }
        return isAvailable;
    }



    /**
     * Stricter than the other loads. It rejects a null placement, an empty placement id or source
     * id, a missing context and a null size before calling the agent, and each case reports code
     * -1.
     */
    public final void loadAdapterBannerAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity,
                                     final NoxBannerView noxBannerView, final OnBannerAdListener listener) {

        if (!isBannerSupport() || getBannerAgent() == null) {
            if(listener!= null){
                listener.onAdError(-1, "not support");
            }
            return;
        }

        if(placementEntity == null){
            if(listener!= null){
                listener.onAdError(-1, "params error");
            }
            return;
        }

        final String pid = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        if(TextUtils.isEmpty(pid) || TextUtils.isEmpty(sourceId) || getContext() == null){
            if (listener != null) {
                listener.onAdError(-1, "params error");
            }
            return;
        }

        if (adSize == null) {
            if (listener != null) {
                listener.onAdError(-1, "size error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",banner load start");

        try {
            final String adId = generateAdId(pid);
            // The generated ad id goes to the network and is reused for the wrapper in onAdLoaded,
            // so the id the caller sees matches the one the network holds.
            getBannerAgent().loadBannerAd(getContext(), pid, sourceId, adId, adUnitConfig, adSize, new OnBannerAdListener() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",banner load success");
                    BannerAd noxBannerAd = createNoxBannerAd(adId,
                            placementEntity,
                            adUnitConfig, bannerAd);

                    // The auto-refresh setting comes from the unit config, not from the network's
                    // banner.
                    noxBannerAd.setThirdAutoRefreshSupport(adUnitConfig.isThirdBannerAutoRefreshSupport());

                    if(listener!= null){
                        listener.onAdLoaded(noxBannerAd);
                    }
                }

                @Override
                public void onAdImpression() {
                    // Banner load impressions are logged and forwarded, but ImpressionTracker is
                    // not called on this path; only the show path records banner impressions.
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",banner impression");
                    if(listener!= null){
                        listener.onAdImpression();
                    }
                }

                @Override
                public void onAdClick() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",banner click");
                    if(listener!= null){
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdError(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",banner load failed,code:" + code + ",message:" + error);
                    if (listener != null) {
                        listener.onAdError(code, error);
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",banner load exception");
            if (listener != null) {
                listener.onAdError(-1, "load exception");
            }
        }
    }

    /**
     * Banner show needs no Activity and sets no full-screen flag. It has error, click and
     * impression events but no close event. The banner view is handed straight to showBannerAd.
     */
    public final void showAdapterBannerAd(NoxBannerView noxBannerView, BannerAd bannerAd, final OnBannerShowListener bannerShowListener){

        if (!isBannerSupport() || getBannerAgent() == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "not support");
            }
            return;
        }

        if (bannerAd == null || noxBannerView == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner show start");

        try {
            getBannerAgent().showBannerAd(noxBannerView, bannerAd, new OnBannerShowListener() {
                @Override
                public void onBannerError(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner error,code:" + code + ",message:" + error);
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerError(code, error);
                    }
                }

                @Override
                public void onBannerClick() {
                    AdLogger.debug(TAG + ",pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner click");
                    if(bannerShowListener != null) {
                        bannerShowListener.onBannerClick();
                    }
                }

                @Override
                public void onBannerImpression() {
                    AdLogger.debug(TAG + ",pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner impression");
                    // Recorded once per impression callback from the network, before the caller's
                    // listener runs.
                    ImpressionTracker.getInstance().recordImpression(bannerAd);
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerImpression();
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner show exception");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "show exception");
            }
            return;
        }
    }

    /**
     * Passes the whole ad to the agent, unlike native destroy, which passes only the ad id.
     * Exceptions are logged and not passed on.
     */
    public final void destroyAdapterBannerAd(BannerAd bannerAd) {
        if (!isBannerSupport() || bannerAd == null || getBannerAgent() == null) {
            return;
        }

        try {
            getBannerAgent().destroyBannerAd(bannerAd);
        } catch (Exception e) {
            Log.w(TAG, "banner destroy exception");
        }
    }

    /**
     * True whenever the adapter implements the banner interface. No loaded ad is checked, so the
     * result means the format is supported, not that a banner is ready.
     */
    public final boolean isAdapterBannerAvailable() {
        if (!isBannerSupport() || getBannerAgent() == null) {
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the audio load: a support check, a source id check, then a network load
     * under a generated ad id. Here the network result is wrapped by createNoxAppOpenAd, and
     * failures arrive through onAppOpenAdsLoadFailed.
     */
    public void loadAdapterAppOpenAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity,
                                             final OnAppOpenAdsLoadListener listener) {

        if (!isAppOpenAdSupport() || getAppOpenAdAgent() == null) {
            if(listener!= null){
                listener.onAppOpenAdsLoadFailed(-1, "not support");
            }
            return;
        }

        final String pid = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        if(TextUtils.isEmpty(sourceId)){
            if (listener != null) {
                listener.onAppOpenAdsLoadFailed(-1, "params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",appopen load start");

        try {
            final String adId = generateAdId(pid);

            getAppOpenAdAgent().loadAppOpenAds(getContext(), pid, sourceId, adId, adUnitConfig, adSize, new OnAppOpenAdsLoadListener() {
                @Override
                public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",appopen load success");
                    AppOpenAd noxAppOpenAd = createNoxAppOpenAd(adId,
                            placementEntity,
                            adUnitConfig, appOpenAd);

                    if (listener != null) {
                        listener.onAppOpenAdsLoadSuccess(noxAppOpenAd);
                    }
                }

                @Override
                public void onAppOpenAdsLoadFailed(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",appopen load failed,code:" + code + ",message:" + error);
                    if (listener != null) {
                        listener.onAppOpenAdsLoadFailed(code, error);
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",appopen load exception");
            if (listener != null) {
                listener.onAppOpenAdsLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Has the same preconditions as audio show, including the Activity check. It additionally
     * drives the app-open manager's full-screen flag for the length of the show.
     */
    public final void showAdapterAppOpenAd(AppOpenAd appOpenAd, final OnAppOpenAdsShowListener appOpenAdsShowListener){

        if (!isAppOpenAdSupport() || getAppOpenAdAgent() == null) {
            if (appOpenAdsShowListener != null) {
                appOpenAdsShowListener.onAppOpenAdsError(-1, "not support");
            }
            return;
        }

        if (appOpenAd == null) {
            if (appOpenAdsShowListener != null) {
                appOpenAdsShowListener.onAppOpenAdsError(-1, "third params error");
            }
            return;
        }

        final String adId = appOpenAd.getAdId();
        final String pid = appOpenAd.getPlacementId();
        final String sourceId = appOpenAd.getSourceId();

        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
            if (appOpenAdsShowListener != null) {
                appOpenAdsShowListener.onAppOpenAdsError(-1, "third params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + appOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen show start");

        try {
            // The flag is raised before showAppOpenAds is called. onAppOpenAdsError,
            // onAppOpenAdsClose and the catch below lower it again, and click and impression leave
            // it alone. If the network calls neither error nor close, the flag stays raised.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getAppOpenAdAgent().showAppOpenAds(getContext(), appOpenAd, new OnAppOpenAdsShowListener() {
                @Override
                public void onAppOpenAdsError(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + appOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen error,code:" + code + ",message:" + error);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (appOpenAdsShowListener != null) {
                        appOpenAdsShowListener.onAppOpenAdsError(code, error);
                    }
                }

                @Override
                public void onAppOpenAdsClick() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + appOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen click");
                    if(appOpenAdsShowListener != null) {
                        appOpenAdsShowListener.onAppOpenAdsClick();
                    }
                }

                @Override
                public void onAppOpenAdsImpression() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + appOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen impression");
                    ImpressionTracker.getInstance().recordImpression(appOpenAd);
                    if (appOpenAdsShowListener != null) {
                        appOpenAdsShowListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAppOpenAdsClose() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + appOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen close");
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (appOpenAdsShowListener != null) {
                        appOpenAdsShowListener.onAppOpenAdsClose();
                    }
                }

            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + appOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen exception");
            // A synchronous throw from the agent must also lower the flag, because none of the
            // wrapped callbacks will run to do it.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (appOpenAdsShowListener != null) {
                appOpenAdsShowListener.onAppOpenAdsError(-1, "show exception");
            }
            return;
        }
    }


    /**
     * Returns false for an unsupported adapter or an empty id, and also when the agent throws.
     */
    public final boolean isAdapterAppOpenAdAvailable(String adId) {
        if (!isAppOpenAdSupport() || TextUtils.isEmpty(adId) || getAppOpenAdAgent() == null) {
            return false;
        }

        boolean isAvailable = false;
        try {
            isAvailable = getAppOpenAdAgent().isAppOpenAdAvailable(adId);
        } catch (Exception e) {
            Log.w(TAG, "app open ad available exception");
        }
        return isAvailable;
    }

    /**
     * Checks only for support and a null ad; a null or empty ad id is still passed to
     * destroyNativeAd.
     */
    public final void destroyAdapterNativeAd(NativeAd nativeAd) {
        if (!isNativeSupport() ||getNativeAgent() == null) {
            return;
        }

        if (nativeAd == null) {
            return;
        }

        final String adId = nativeAd.getAdId();
        try {
            getNativeAgent().destroyNativeAd(adId);
        } catch (Exception e) {
            Log.w(TAG, "native destroy exception");
        }
    }

    /**
     * Checks the cheap conditions first: support, then a present ad id, then the ad's age, and
     * only then asks the network. The age test uses the create time that createNoxNativeAd stamped
     * at load. If isPeriodTime rejects the creation time with the threshold 3600, the method
     * returns false without asking the network.
     */
    public final boolean isAdapterNativeAdValid(NativeAd nativeAd) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            return false;
        }

        if (nativeAd == null) {
            return false;
        }

        final String adId = nativeAd.getAdId();
        if(TextUtils.isEmpty(adId)){
            return false;
        }

        if(!isInPeriodTime(nativeAd.getCreateTime(), 3600)){
            return false;
        }

        boolean isValid = false;
        try {
            isValid = getNativeAgent().isNativeAdValid(adId);
        } catch (Exception e) {
            Log.w(TAG, "native valid exception");
        }
        return isValid;
    }

    /**
     * No-op by default; subclasses that render native media into the SDK's media view override it.
     */
    public void fillNoxMediaView(NoxMediaView noxMediaView, NativeAd nativeAd, NoxMediaListener mediaEventListener) {

    }

    /**
     * templateType is not sent to the network; it is only stored on the wrapper built on success.
     * The ad id is generated before the try, and the agent then receives it together with the
     * size.
     */
    public final void loadAdapterNativeAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity, final int templateType,
                                     final OnNativeLoadListener listener) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            if(listener!= null){
                listener.onNativeLoadFailed(-1, "not support");
            }
            return;
        }

        final String pid = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        if(TextUtils.isEmpty(sourceId) || getContext() == null){
            if (listener != null) {
                listener.onNativeLoadFailed(-1, "params error");
            }
            return;
        }
        final String adId = generateAdId(pid);
        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",native load start");

        try {
            getNativeAgent().loadNativeAd(getContext(), pid, sourceId, adId, adUnitConfig, adSize, new OnNativeLoadListener() {
                @Override
                public void onNativeLoadSuccess(List<NativeAd> list) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",native load success");
                    // A single wrapper is built over the network's first ad, which gives its
                    // revenue, format and real source; createNoxNativeAd fills in the rest.
                    NativeAd noxNativeAd = createNoxNativeAd(adId,
                            placementEntity,
                            adUnitConfig, templateType, list == null || list.isEmpty() ? null : list.get(0));

                    // The caller gets exactly one ad whether the network returned one, several or
                    // none. With none, the fields the network ad would have supplied are left to
                    // createNoxNativeAd's fallbacks.
                    List<NativeAd> nativeAdList = new ArrayList<>();
                    nativeAdList.add(noxNativeAd);

                    if(listener!= null){
                        listener.onNativeLoadSuccess(nativeAdList);
                    }
                }

                @Override
                public void onNativeLoadFailed(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",native load failed,code:" + code + ",message:" + error);
                    if (listener != null) {
                        listener.onNativeLoadFailed(code, error);
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",native load exception");
            if (listener != null) {
                listener.onNativeLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Native show has no Context or Activity check. The native view is handed to the agent, and
     * errors, clicks and impressions come back as template events.
     */
    public final void showAdapterNativeAd(NoxNativeView noxNativeView, NativeAd nativeAd, final OnNativeShowListener nativeShowListener){

        if (!isNativeSupport() || getNativeAgent() == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "not support");
            }
            return;
        }

        if (nativeAd == null || noxNativeView == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "third params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + nativeAd.getPlacementId() + ",source:" + nativeAd.getNetworkSourceName() + ",sourceId:" + nativeAd.getSourceId() + ",native show start");

        try {
            getNativeAgent().showNativeAd(noxNativeView, nativeAd, new OnNativeShowListener() {
                @Override
                public void onTemplateError(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + nativeAd.getPlacementId() + ",source:" + nativeAd.getNetworkSourceName() + ",sourceId:" + nativeAd.getSourceId() + ",native error,code:" + code + ",message:" + error);
                    if (nativeShowListener!= null){
                        nativeShowListener.onTemplateError(code, error);
                    }
                }
                @Override
                public void onTemplateClick() {
                    AdLogger.debug(TAG + ",pid:" + nativeAd.getPlacementId() + ",source:" + nativeAd.getNetworkSourceName() + ",sourceId:" + nativeAd.getSourceId() + ",native click");
                    if(nativeShowListener != null) {
                        nativeShowListener.onTemplateClick();
                    }
                }

                @Override
                public void onTemplateImpression() {
                    AdLogger.debug(TAG + ",pid:" + nativeAd.getPlacementId() + ",source:" + nativeAd.getNetworkSourceName() + ",sourceId:" + nativeAd.getSourceId() + ",native impression");
                    // The impression is recorded here, at template impression, before the caller
                    // is told.
                    ImpressionTracker.getInstance().recordImpression(nativeAd);
                    if (nativeShowListener != null){
                        nativeShowListener.onTemplateImpression();
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + nativeAd.getPlacementId() + ",source:" + nativeAd.getNetworkSourceName() + ",sourceId:" + nativeAd.getSourceId() + ",native show exception");
            if(nativeShowListener != null){
                nativeShowListener.onTemplateError(-1, "show exception");
            }
            return;
        }
    }

    /**
     * Returns false for an unsupported adapter, an empty id, or an agent that throws.
     */
    public final boolean isAdapterRewardedVideoAvailable(String adId) {
        if (!isRewardedVideoSupport() || TextUtils.isEmpty(adId) || getRewardAgent() == null) {
            return false;
        }

        boolean isAvailable = false;
        try {
            isAvailable = getRewardAgent().isRewardedVideoAvailable(adId);
        } catch (Exception e) {
            Log.w(TAG, "reward available exception");
        }
        return isAvailable;
    }

    /**
     * HashMap accepts a null seqId as a key, and registering the same seqId again overwrites the
     * earlier listener.
     */
    public final void registerNativeStateListener(String seqId, OnNativeTemplateStateListener listener) {
        templateListeners.put(seqId, listener);
    }

    /**
     * Same pattern as the other loads, wrapped by createNoxRewardedVideoAd. loadRewardedVideo is
     * called without a size argument.
     */
    public final void loadAdapterRewardedVideo(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity,
                                           final OnRewardedVideoLoadListener listener) {
        if (!isRewardedVideoSupport() || getRewardAgent() == null) {
            if(listener!= null){
                listener.onLoadFailed(-1, "not support");
            }
            return;
        }


        final String pid = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        if(TextUtils.isEmpty(sourceId)){
            if (listener != null) {
                listener.onLoadFailed(-1, "params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",reward load start");

        try {
            final String adId = generateAdId(pid);
            getRewardAgent().loadRewardedVideo(getContext(), pid, sourceId, adId, adUnitConfig, new OnRewardedVideoLoadListener() {
                @Override
                public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",reward load success");
                    RewardedVideoAd noxRewardedVideoAd = createNoxRewardedVideoAd(adId,
                            placementEntity,
                            adUnitConfig, rewardedVideoAd);

                    if(listener!= null){
                        listener.onLoadSuccess(noxRewardedVideoAd);
                    }
                }

                @Override
                public void onLoadFailed(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",reward load failed,code:" + code + ",message:" + error);
                    if (listener != null) {
                        listener.onLoadFailed(code, error);
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",reward load exception");
            if (listener != null) {
                listener.onLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Has the same preconditions as audio show, including the Activity check. Like app-open show,
     * it raises the full-screen flag for the length of the video.
     */
    public final void showAdapterRewardedVideo(RewardedVideoAd rewardedVideoAd, final OnAdapterVideoShowListener adapterVideoShowListener){

        if (!isRewardedVideoSupport() || getRewardAgent() == null) {
            if(adapterVideoShowListener!= null){
                adapterVideoShowListener.onVideoError(-1, "not support");
            }
            return;
        }

        if (rewardedVideoAd == null) {
            if (adapterVideoShowListener != null) {
                adapterVideoShowListener.onVideoError(-1, "third params error");
            }
            return;
        }

        final String adId = rewardedVideoAd.getAdId();
        final String pid = rewardedVideoAd.getPlacementId();
        final String sourceId = rewardedVideoAd.getSourceId();

        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
            if (adapterVideoShowListener != null) {
                adapterVideoShowListener.onVideoError(-1, "third params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward show start");

        try {
            // The flag is raised before showRewardedVideo and lowered by onVideoError,
            // onVideoClose and the catch. Start, playing, finish, reward and click leave it
            // raised.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getRewardAgent().showRewardedVideo(getContext(), rewardedVideoAd, new OnAdapterVideoShowListener() {
                @Override
                public void onVideoError(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward error,code:" + code + ",message:" + error);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (adapterVideoShowListener != null) {
                        adapterVideoShowListener.onVideoError(code, error);
                    }
                }

                @Override
                public void onVideoClose() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward close");
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (adapterVideoShowListener != null) {
                        adapterVideoShowListener.onVideoClose();
                    }
                }

                @Override
                public void onVideoStart() {
                    // The impression is counted when the video starts, not when it finishes or
                    // when the reward is granted.
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward impression");
                    ImpressionTracker.getInstance().recordImpression(rewardedVideoAd);
                    if (adapterVideoShowListener != null) {
                        adapterVideoShowListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPlaying() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward playing");
                    if (adapterVideoShowListener != null) {
                        adapterVideoShowListener.onVideoPlaying();
                    }
                }

                @Override
                public void onVideoFinish() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward finish");
                    if(adapterVideoShowListener != null) {
                        adapterVideoShowListener.onVideoFinish();
                    }
                }

                @Override
                public void onVideoRewarded(String rewardData, String placementId) {
                    // The log uses the placement id reported by the network callback, not the one
                    // read from the ad. Both reward values are forwarded unchanged.
                    AdLogger.debug(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward rewarded");
                    if (adapterVideoShowListener != null) {
                        adapterVideoShowListener.onVideoRewarded(rewardData, placementId);
                    }
                }

                @Override
                public void onVideoClick() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward click");
                    if (adapterVideoShowListener != null) {
                        adapterVideoShowListener.onVideoClick();
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward show exception");
            // A synchronous throw means no callback will lower the flag, so it is lowered here
            // before the error is reported.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (adapterVideoShowListener != null) {
                adapterVideoShowListener.onVideoError(-1, "show exception");
            }
            return;
        }
    }

    /**
     * Returns false for an unsupported adapter, an empty id, or an agent that throws.
     */
    public final boolean isAdapterInterstitialAvailable(String adId) {
        if (!isInterstitialSupport() || TextUtils.isEmpty(adId) || getInterstitialAgent() == null) {
            return false;
        }

        boolean isAvailable = false;
        try {
            isAvailable = getInterstitialAgent().isInterstitialAvailable(adId);
        } catch (Exception e) {
            Log.w(TAG, "interstitial available exception");
        }
        return isAvailable;
    }

    /**
     * Same pattern as the other loads, wrapped by createNoxInterstitialAd. loadInterstitialAd is
     * called without a size.
     */
    public final void loadAdapterInterstitialAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity,
                                              final OnInterstitialLoadListener listener) {
        if (!isInterstitialSupport() || getInterstitialAgent() == null) {
            if(listener!= null){
                listener.onInterstitialLoadFailed(-1, "not support");
            }
            return;
        }

        final String pid = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        // The ad id is generated before the source id check, so a load that is then rejected has
        // still produced an id.
        final String adId = generateAdId(pid);

        if(TextUtils.isEmpty(sourceId)){
            if(listener!= null){
                listener.onInterstitialLoadFailed(-1, "params error");
            }
            return;
        }


        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",interstitial load start");

        try {
            getInterstitialAgent().loadInterstitialAd(getContext(), pid, sourceId, adId, adUnitConfig, new OnInterstitialLoadListener() {
                @Override
                public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",interstitial load success");
                    InterstitialAd noxInterstitialAd = createNoxInterstitialAd(adId,
                            placementEntity,
                            adUnitConfig, interstitialAd);

                    if(listener!= null){
                        listener.onInterstitialLoadSuccess(noxInterstitialAd);
                    }
                }

                @Override
                public void onInterstitialLoadFailed(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",interstitial load failed,code:" + code + ",message:" + error);
                    if (listener != null) {
                        listener.onInterstitialLoadFailed(code, error);
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + sourceId + ",interstitial load exception");
            if (listener != null) {
                listener.onInterstitialLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Unlike audio, app-open and rewarded show, there is no Context or Activity check.
     * getContext() is passed to the agent as is, which may be null or an application context.
     */
    public final void showAdapterInterstitialAd(InterstitialAd interstitialAd, final OnInterstitialShowListener interstitialShowListener){

        if (!isInterstitialSupport() || getInterstitialAgent() == null) {
            if(interstitialShowListener!= null){
                interstitialShowListener.onInterstitialError(-1, "not support");
            }
            return;
        }

        if (interstitialAd == null) {
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "third params error");
            }
            return;
        }

        final String pid = interstitialAd.getPlacementId();
        final String adId = interstitialAd.getAdId();
        final String sourceId = interstitialAd.getSourceId();

        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(sourceId)) {
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "third params error");
            }
            return;
        }

        AdLogger.debug(TAG + ",pid:" + pid + ",source:" + interstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial show start");

        try {
            // The flag is raised before the agent call and lowered by onInterstitialError,
            // onInterstitialClose or the catch below. Impression and click leave it raised.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getInterstitialAgent().showInterstitialAd(getContext(), interstitialAd, new OnInterstitialShowListener() {
                @Override
                public void onInterstitialError(int code, String error) {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + interstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial error,code:" + code + ",message:" + error);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialError(code, error);
                    }

                }

                @Override
                public void onInterstitialImpression() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + interstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial impression");
                    ImpressionTracker.getInstance().recordImpression(interstitialAd);
                    if (interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialImpression();
                    }
                }

                @Override
                public void onInterstitialClick() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + interstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial click");
                    if(interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialClick();
                    }
                }

                @Override
                public void onInterstitialClose() {
                    AdLogger.debug(TAG + ",pid:" + pid + ",source:" + interstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial close");
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialClose();
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.debug(TAG + ",pid:" + pid + ",source:" + interstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId+ ",interstitial show exception");
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "show exception");
            }
            return;
        }

    }

    protected final boolean isMuted() {
        // Reads the global mute option from the Telnono singleton on each call, so a change to the
        // options applies to the next ad that asks.
        return Telnono.getInstance().getTelnonoOptions().isMuted();
    }

    /**
     * Builds the SDK's own ad in layers. Placement fields come first, then unit config and this
     * adapter's source name, then what the network ad reports; the checks at the end fill any
     * gaps. Network revenue is divided by 1000, so a reported 2.5 becomes 0.0025.
     */
    protected final NativeAd createNoxNativeAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, int templateType, NativeAd sdkNativeAd) {
        NativeAd noxNativeAd = new NativeAd();
        noxNativeAd.setTemplateType(templateType);
        // The create time stamped here is what isAdapterNativeAdValid measures the ad's age from.
        noxNativeAd.setCreateTime(System.currentTimeMillis());
        noxNativeAd.setAdId(adId);
        if (placementEntity != null) {
            noxNativeAd.setPlacementId(placementEntity.getPlacementId());
            noxNativeAd.setBidRequestId(placementEntity.getBidRequestId());
            noxNativeAd.setSessionId(placementEntity.getConfigSessionId());
        }
        if (adUnitConfig != null) {
            // Source name and source type both come from the adapter name, not from the unit
            // config, but they are set only when a config is given.
            noxNativeAd.setNetworkSourceName(getSourceName());
            noxNativeAd.setSourceType(getSourceName());
            noxNativeAd.setSourceId(adUnitConfig.getSourceId());
            noxNativeAd.setAppId(adUnitConfig.getNetworkAppId());
            noxNativeAd.setCpm(adUnitConfig.getCpm());
        }
        if (sdkNativeAd != null) {
            noxNativeAd.setRevenue(sdkNativeAd.getRevenue() / 1000);
            noxNativeAd.setAdFormat(sdkNativeAd.getAdFormat());
            noxNativeAd.setRealSourceName(sdkNativeAd.getRealSourceName());
            noxNativeAd.setRealSourceId(sdkNativeAd.getRealSourceId());
        }

        // A real source name or id missing after the network step falls back to the adapter's
        // source name and the configured source id.
        if (noxNativeAd.getRealSourceName() == null) {
            noxNativeAd.setRealSourceName(noxNativeAd.getNetworkSourceName());
        }

        if (noxNativeAd.getRealSourceId() == null) {
            noxNativeAd.setRealSourceId(noxNativeAd.getSourceId());
        }

        // Negative revenue is replaced by the unit's cpm divided by 1000, so a cpm of 2.5 gives
        // 0.0025. The quotient is turned into text and parsed back as a Double.
        if (noxNativeAd.getRevenue() < 0) {
            noxNativeAd.setRevenue(Double.valueOf(noxNativeAd.getCpm() / 1000f + ""));
        }

        // An empty or null format becomes "NATIVE", so every wrapper carries a format name.
        if (TextUtils.isEmpty(noxNativeAd.getAdFormat())) {
            noxNativeAd.setAdFormat("NATIVE");
        }

        return noxNativeAd;

    }

    /**
     * Uses the same layering and fallbacks as createNoxNativeAd, with no template type and
     * "BANNER" as the default format. Revenue 2.5 from the network again becomes 0.0025.
     */
    protected final BannerAd createNoxBannerAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, BannerAd sdkBannerAd) {
        BannerAd noxBannerAd = new BannerAd();
        // Stamps the create time as the native and audio builders do; the rewarded, interstitial
        // and app-open builders do not set it.
        noxBannerAd.setCreateTime(System.currentTimeMillis());
        noxBannerAd.setAdId(adId);
        if (placementEntity != null) {
            noxBannerAd.setPlacementId(placementEntity.getPlacementId());
            noxBannerAd.setBidRequestId(placementEntity.getBidRequestId());
            noxBannerAd.setSessionId(placementEntity.getConfigSessionId());
        }
        if (adUnitConfig != null) {
            noxBannerAd.setNetworkSourceName(getSourceName());
            noxBannerAd.setSourceType(getSourceName());
            noxBannerAd.setAppId(adUnitConfig.getNetworkAppId());
            noxBannerAd.setSourceId(adUnitConfig.getSourceId());
            noxBannerAd.setCpm(adUnitConfig.getCpm());
        }
        if (sdkBannerAd != null) {
            noxBannerAd.setRevenue(sdkBannerAd.getRevenue() / 1000);
            noxBannerAd.setAdFormat(sdkBannerAd.getAdFormat());
            noxBannerAd.setRealSourceName(sdkBannerAd.getRealSourceName());
            noxBannerAd.setRealSourceId(sdkBannerAd.getRealSourceId());
        }

        if (noxBannerAd.getRealSourceName() == null) {
            noxBannerAd.setRealSourceName(noxBannerAd.getNetworkSourceName());
        }

        if (noxBannerAd.getRealSourceId() == null) {
            noxBannerAd.setRealSourceId(noxBannerAd.getSourceId());
        }

        if (noxBannerAd.getRevenue() < 0) {
            noxBannerAd.setRevenue(Double.valueOf(noxBannerAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(noxBannerAd.getAdFormat())) {
            noxBannerAd.setAdFormat("BANNER");
        }
        return noxBannerAd;
    }


    /**
     * Uses the same layering and fallbacks, with "REWARDED" as the default format. No create time
     * is set, so nothing here can age-check a rewarded ad the way native ads are checked.
     */
    protected final RewardedVideoAd createNoxRewardedVideoAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, RewardedVideoAd sdkRewardedVideoAd) {
        RewardedVideoAd noxRewardVideoAd = new RewardedVideoAd();
        noxRewardVideoAd.setAdId(adId);
        if (placementEntity != null) {
            noxRewardVideoAd.setPlacementId(placementEntity.getPlacementId());
            noxRewardVideoAd.setBidRequestId(placementEntity.getBidRequestId());
            noxRewardVideoAd.setSessionId(placementEntity.getConfigSessionId());
        }
        if (adUnitConfig != null) {
            noxRewardVideoAd.setSourceType(getSourceName());
            noxRewardVideoAd.setNetworkSourceName(getSourceName());
            noxRewardVideoAd.setSourceId(adUnitConfig.getSourceId());
            noxRewardVideoAd.setAppId(adUnitConfig.getNetworkAppId());
            noxRewardVideoAd.setCpm(adUnitConfig.getCpm());
        }
        if (sdkRewardedVideoAd != null) {
            noxRewardVideoAd.setRevenue(sdkRewardedVideoAd.getRevenue() / 1000);
            noxRewardVideoAd.setAdFormat(sdkRewardedVideoAd.getAdFormat());
            noxRewardVideoAd.setRealSourceName(sdkRewardedVideoAd.getRealSourceName());
            noxRewardVideoAd.setRealSourceId(sdkRewardedVideoAd.getRealSourceId());
        }

        if (noxRewardVideoAd.getRealSourceName() == null) {
            noxRewardVideoAd.setRealSourceName(noxRewardVideoAd.getNetworkSourceName());
        }

        if (noxRewardVideoAd.getRealSourceId() == null) {
            noxRewardVideoAd.setRealSourceId(noxRewardVideoAd.getSourceId());
        }

        if (noxRewardVideoAd.getRevenue() < 0) {
            noxRewardVideoAd.setRevenue(Double.valueOf(noxRewardVideoAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(noxRewardVideoAd.getAdFormat())) {
            noxRewardVideoAd.setAdFormat("REWARDED");
        }

        return noxRewardVideoAd;
    }

    /**
     * Uses the same layering and fallbacks, with "INTER" as the default format and no create time.
     */
    protected final InterstitialAd createNoxInterstitialAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, InterstitialAd sdkInterstitialAd) {
        InterstitialAd noxInterstitialAd = new InterstitialAd();
        noxInterstitialAd.setAdId(adId);
        if (placementEntity != null) {
            noxInterstitialAd.setPlacementId(placementEntity.getPlacementId());
            noxInterstitialAd.setBidRequestId(placementEntity.getBidRequestId());
            noxInterstitialAd.setSessionId(placementEntity.getConfigSessionId());
        }
        if (adUnitConfig != null) {
            noxInterstitialAd.setNetworkSourceName(getSourceName());
            noxInterstitialAd.setSourceType(getSourceName());
            noxInterstitialAd.setSourceId(adUnitConfig.getSourceId());
            noxInterstitialAd.setAppId(adUnitConfig.getNetworkAppId());
            noxInterstitialAd.setCpm(adUnitConfig.getCpm());
        }
        if (sdkInterstitialAd != null) {
            noxInterstitialAd.setRevenue(sdkInterstitialAd.getRevenue() / 1000);
            noxInterstitialAd.setAdFormat(sdkInterstitialAd.getAdFormat());
            noxInterstitialAd.setRealSourceName(sdkInterstitialAd.getRealSourceName());
            noxInterstitialAd.setRealSourceId(sdkInterstitialAd.getRealSourceId());
        }

        if (noxInterstitialAd.getRealSourceName() == null) {
            noxInterstitialAd.setRealSourceName(noxInterstitialAd.getNetworkSourceName());
        }

        if (noxInterstitialAd.getRealSourceId() == null) {
            noxInterstitialAd.setRealSourceId(noxInterstitialAd.getSourceId());
        }

        if (noxInterstitialAd.getRevenue() < 0) {
            noxInterstitialAd.setRevenue(Double.valueOf(noxInterstitialAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(noxInterstitialAd.getAdFormat())) {
            noxInterstitialAd.setAdFormat("INTER");
        }


        return noxInterstitialAd;
    }

    /**
     * Uses the same layering and fallbacks, with "APPOPEN" as the default format and no create
     * time.
     */
    protected final AppOpenAd createNoxAppOpenAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, AppOpenAd sdkAppOpenAd) {
        AppOpenAd noxAppOpenAd = new AppOpenAd();
        noxAppOpenAd.setAdId(adId);
        if (placementEntity != null) {
            noxAppOpenAd.setPlacementId(placementEntity.getPlacementId());
            noxAppOpenAd.setBidRequestId(placementEntity.getBidRequestId());
            noxAppOpenAd.setSessionId(placementEntity.getConfigSessionId());
        }
        if (adUnitConfig != null) {
            noxAppOpenAd.setNetworkSourceName(getSourceName());
            noxAppOpenAd.setSourceType(getSourceName());
            noxAppOpenAd.setAppId(adUnitConfig.getNetworkAppId());
            noxAppOpenAd.setSourceId(adUnitConfig.getSourceId());
            noxAppOpenAd.setCpm(adUnitConfig.getCpm());
        }
        if (sdkAppOpenAd != null) {
            noxAppOpenAd.setRevenue(sdkAppOpenAd.getRevenue() / 1000);
            noxAppOpenAd.setAdFormat(sdkAppOpenAd.getAdFormat());
            noxAppOpenAd.setRealSourceName(sdkAppOpenAd.getRealSourceName());
            noxAppOpenAd.setRealSourceId(sdkAppOpenAd.getRealSourceId());
        }

        if (noxAppOpenAd.getRealSourceName() == null) {
            noxAppOpenAd.setRealSourceName(noxAppOpenAd.getNetworkSourceName());
        }

        if (noxAppOpenAd.getRealSourceId() == null) {
            noxAppOpenAd.setRealSourceId(noxAppOpenAd.getSourceId());
        }

        if (noxAppOpenAd.getRevenue() < 0) {
            noxAppOpenAd.setRevenue(Double.valueOf(noxAppOpenAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(noxAppOpenAd.getAdFormat())) {
            noxAppOpenAd.setAdFormat("APPOPEN");
        }
        return noxAppOpenAd;
    }

    /**
     * Uses the same layering and fallbacks, with "AUDIO" as the default format. It stamps a create
     * time like the native and banner builders.
     */
    protected final AudioAd createNoxAudioAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, AudioAd sdkAudioAd) {
        AudioAd noxAudioAd = new AudioAd();
        noxAudioAd.setCreateTime(System.currentTimeMillis());
        noxAudioAd.setAdId(adId);
        if (placementEntity != null) {
            noxAudioAd.setPlacementId(placementEntity.getPlacementId());
            noxAudioAd.setBidRequestId(placementEntity.getBidRequestId());
            noxAudioAd.setSessionId(placementEntity.getConfigSessionId());
        }
        if (adUnitConfig != null) {
            noxAudioAd.setNetworkSourceName(getSourceName());
            noxAudioAd.setSourceType(getSourceName());
            noxAudioAd.setAppId(adUnitConfig.getNetworkAppId());
            noxAudioAd.setSourceId(adUnitConfig.getSourceId());
            noxAudioAd.setCpm(adUnitConfig.getCpm());
        }
        if (sdkAudioAd != null) {
            noxAudioAd.setRevenue(sdkAudioAd.getRevenue() / 1000);
            noxAudioAd.setAdFormat(sdkAudioAd.getAdFormat());
            noxAudioAd.setRealSourceName(sdkAudioAd.getRealSourceName());
            noxAudioAd.setRealSourceId(sdkAudioAd.getRealSourceId());
        }

        if (noxAudioAd.getRealSourceName() == null) {
            noxAudioAd.setRealSourceName(noxAudioAd.getNetworkSourceName());
        }

        if (noxAudioAd.getRealSourceId() == null) {
            noxAudioAd.setRealSourceId(noxAudioAd.getSourceId());
        }

        if (noxAudioAd.getRevenue() < 0) {
            noxAudioAd.setRevenue(Double.valueOf(noxAudioAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(noxAudioAd.getAdFormat())) {
            noxAudioAd.setAdFormat("AUDIO");
        }
        return noxAudioAd;
    }

    /**
     * Prefers the context held by the default MainContext and falls back to that object's
     * application context. It returns null when no default context exists. The cast throws
     * ClassCastException if ContextProxy's default is not a MainContext. Audio, app-open and
     * rewarded show need the first branch to yield an Activity, since an application context fails
     * their instanceof Activity test.
     */
    protected Context getContext() {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        Context c = null;
        if (mainContext != null) {
            Context context = mainContext.getContext();
            if (context != null) {
                c = context;
            }
            if (c == null) {
                c = mainContext.getApplicationContext();
            }
        }
        return c;
    }

}
