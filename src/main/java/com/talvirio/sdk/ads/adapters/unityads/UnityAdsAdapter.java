/*
 * Bridges the Unity Ads SDK to the mediation layer's interstitial and rewarded-video interfaces.
 * Each load stores a UnityAdsAdapterTemp in unityAdsAdapterTempMap under the Unity placement id
 * (sourceId), with ad type 1 for interstitial or 2 for rewarded, and then asks Unity Ads to load
 * that placement. One SDK-wide listener, added in init, receives events by placement id, and the
 * deliver methods look up that entry to call its load or show listeners. Ready placements are also
 * recorded in readySourceMap by adId for the availability checks, while the entry itself is
 * removed when an ad finishes or its placement reports no fill or disabled.
 */
package com.talvirio.sdk.ads.adapters.unityads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * UnityAds Adapter.
 */
public class UnityAdsAdapter extends AbstractAdapter implements MediationInterstitialAd, MediationRewardedVideoAd {

    private final String TAG = "UnityAdsAdapter";

    /**
     * Per-load state keyed by Unity placement id; an entry exists from load until finish or
     * failure, and while it exists further loads for that id are refused.
     */
    private Map<String,UnityAdsAdapterTemp> unityAdsAdapterTempMap;

    /**
     * Maps the mediation adId to the Unity placement id that reported ready; it is written in
     * deliverAdLoadSuccess and not cleared in this class, so the availability checks still confirm
     * with UnityAds.isReady each time.
     */
    private Map<String, String> readySourceMap;

    /**
     * Returns a new adapter only if ConfigCheckHelper accepts the Unity Ads main class name,
     * otherwise null, so callers must handle a null adapter.
     */
    public static UnityAdsAdapter setupAdapter(String adapterName) {

        if (ConfigCheckHelper.checkIfPackageMainClass("com.unity3d.ads.UnityAds")) {
            return new UnityAdsAdapter(adapterName);
        }

        return null;
    }

    public UnityAdsAdapter(String adapterName) {
        super(adapterName);

        unityAdsAdapterTempMap = new HashMap<>();

        readySourceMap = new HashMap<>();
    }

    @Override
    protected void init(Context ctx, AdUnitEntity adUnitEntity,OnVideoPlacementAvailableListener availableListener){

        // The ad unit's network app id is used as the Unity game id.
        String gameId = adUnitEntity.getNetworkAppId();

        errorLog(TAG,"init gameId : " + gameId );

        // The listener is added before initialize so events raised during initialization are not
        // missed.
        initUnityAds();

        // The third argument turns on test mode when isDebug() is true; the fourth enables
        // per-placement loading, so placements are fetched only when the load methods call
        // UnityAds.load(sourceId).
        UnityAds.initialize(ctx, gameId, isDebug(),true);

    }

    private void initUnityAds() {
        // Each callback only logs and forwards to a deliver method keyed by placement id;
        // placement ids with no entry in unityAdsAdapterTempMap are ignored there.
        UnityAds.addListener(new IUnityAdsExtendedListener() {

            /**
             * Called when an ad is clicked.
             *
             * @param placementId The placement ID that was clicked.
             */
            @Override
            public void onUnityAdsClick(String placementId) {
                errorLog(TAG, "onUnityAdsClick pid:" + placementId);

                deliverAdClick(placementId);
            }

            /**
             * Called when a placement state change.
             *
             * @param placementId The placement ID whose state changed.
             * @param oldState    The old state.
             * @param newState    The new state.
             */
            @Override
            public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
                errorLog(TAG, "onUnityAdsPlacementStateChanged pid:" + placementId + ",oldState:" + oldState + ",newState:" + newState);
                deliverAdStateChanged( placementId,  oldState,  newState);
            }

            /**
             * Called when Unity Ads has loaded new ads for an ad unit.
             *
             * @param placementId The placement ID that became ready.
             */
            @Override
            public void onUnityAdsReady(String placementId) {
                errorLog(TAG, "onUnityAdsReady pid:" + placementId);

                deliverAdLoadSuccess(placementId);
            }

            /**
             * Called when Unity Ads has started to show a placement.
             *
             * @param placementId The placement that started.
             */
            @Override
            public void onUnityAdsStart(String placementId) {
                errorLog(TAG, "onUnityAdsStart pid:" + placementId);

                deliverAdStart(placementId);
            }

            /**
             * Called when Unity Ads has finished showing a placement.
             *
             * @param placementId The placement that finished.
             * @param state       The end state.
             */
            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
                errorLog(TAG, "onUnityAdsFinish pid:" + placementId + "----result:" + state.toString());

                deliverAdFinish( placementId,  state);

            }

            /**
             * Called when an event has occurred in UnityAds.
             *
             * @param unityAdsError The error type.
             * @param message       The message describing the error.
             */
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                errorLog(TAG, "onUnityAdsError error:" + unityAdsError.toString() + "---msg:" + message);

                if (unityAdsError.equals(UnityAds.UnityAdsError.NOT_INITIALIZED)) {

                } else if (unityAdsError.equals(UnityAds.UnityAdsError.INITIALIZE_FAILED)) {

                } else if (unityAdsError.equals(UnityAds.UnityAdsError.INIT_SANITY_CHECK_FAIL)) {


                } else if (unityAdsError.equals(UnityAds.UnityAdsError.INVALID_ARGUMENT)) {


                } else if (unityAdsError.equals(UnityAds.UnityAdsError.AD_BLOCKER_DETECTED)) {

                }
            }
        });
    }

    /**
     * Routes the end of a show: interstitials get onInterstitialClose whatever the FinishState,
     * while rewarded ads call onVideoFinish and onVideoRewarded only for COMPLETED, so a SKIPPED
     * or ERROR end yields just onVideoClose.
     */
    private void deliverAdFinish( String placementId, UnityAds.FinishState state) {

        if(unityAdsAdapterTempMap.containsKey(placementId)){
            UnityAdsAdapterTemp adsAdapterTemp = unityAdsAdapterTempMap.get(placementId);

            if(adsAdapterTemp != null){
                if(adsAdapterTemp.getAdType()==1){
                    OnInterstitialShowListener onInterstitialShowListener = adsAdapterTemp.getInterstitialShowListener();
                    errorLog(TAG, "interstitial load onInterstitialClose pid:" + placementId + "----result:" + state.toString());
                    // The entry is removed before the close callback, so a listener that reloads
                    // the same placement from onInterstitialClose is not rejected with id is
                    // dealing.
                    clearTempEntity(placementId);
                    if(onInterstitialShowListener!=null){
                        onInterstitialShowListener.onInterstitialClose();
                    }

                }else if(adsAdapterTemp.getAdType()==2){
                    OnAdapterVideoShowListener onVideoShowListener = adsAdapterTemp.getVideoShowListener();
                    errorLog(TAG, "reward load onVideoClose pid:" + placementId + "----result:" + state.toString());

                    if (state == UnityAds.FinishState.COMPLETED && onVideoShowListener != null) {

                        onVideoShowListener.onVideoFinish();
                        // The reward passes the string 0 and the placement key stored by
                        // setPlacementId at load, not the Unity placement id.
                        onVideoShowListener.onVideoRewarded("0", adsAdapterTemp.getPlacementId());
                    }

                    clearTempEntity(placementId);
                    if(onVideoShowListener!=null){
                        onVideoShowListener.onVideoClose();
                    }
                }
            }
        }

    }


    /**
     * Playback start counts as the interstitial impression or the rewarded onVideoStart; the entry
     * is kept because click and finish events still need its show listener.
     */
    private void deliverAdStart(String placementId) {

        if(unityAdsAdapterTempMap.containsKey(placementId)){
            UnityAdsAdapterTemp adsAdapterTemp = unityAdsAdapterTempMap.get(placementId);

            if(adsAdapterTemp != null){
                if(adsAdapterTemp.getAdType()==1){
                    OnInterstitialShowListener onInterstitialShowListener = adsAdapterTemp.getInterstitialShowListener();
                    errorLog(TAG, "interstitial load onUnityAdsStart pid:" + placementId);
                    if(onInterstitialShowListener!=null){
                        onInterstitialShowListener.onInterstitialImpression();
                    }

                }else if(adsAdapterTemp.getAdType()==2){
                    OnAdapterVideoShowListener onVideoShowListener = adsAdapterTemp.getVideoShowListener();
                    errorLog(TAG, "reward load onUnityAdsStart pid:" + placementId);
                    if(onVideoShowListener!=null){
                        onVideoShowListener.onVideoStart();
                    }
                }
            }
        }
    }


    /**
     * Records adId to placement id in readySourceMap before notifying, so an availability check
     * made from the success callback already finds it. The entry stays in the map because show
     * looks it up later, and the success listener receives null.
     */
    private void deliverAdLoadSuccess(String placementId) {
        if(unityAdsAdapterTempMap.containsKey(placementId)){
            UnityAdsAdapterTemp adsAdapterTemp = unityAdsAdapterTempMap.get(placementId);

            if(adsAdapterTemp != null){
                String adId = adsAdapterTemp.getAdId();
                readySourceMap.put(adId,placementId);
                if(adsAdapterTemp.getAdType()==1){
                    OnInterstitialLoadListener onLoadListener = adsAdapterTemp.getInterstitialLoadListener();
                    errorLog(TAG, "interstitial load onUnityAdsReady pid:" + placementId);
                    if(onLoadListener!=null){
                        onLoadListener.onInterstitialLoadSuccess(null);
                    }

                }else if(adsAdapterTemp.getAdType()==2){
                    OnRewardedVideoLoadListener onAdVideoLoadListener = adsAdapterTemp.getVideoLoadListener();
                    errorLog(TAG, "reward load onUnityAdsReady pid:" + placementId);
                    if(onAdVideoLoadListener!=null){
                        onAdVideoLoadListener.onLoadSuccess(null);
                    }
                }
            }
        }
    }


    /**
     * Only transitions into NO_FILL or DISABLED are treated as load failure; other state changes
     * are ignored, since success arrives through onUnityAdsReady. The entry is removed before the
     * failure listener runs, so a retry from that listener can register the placement again.
     */
    private void deliverAdStateChanged(String placementId,UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        if (newState.equals(UnityAds.PlacementState.NO_FILL) ||
                newState.equals(UnityAds.PlacementState.DISABLED)) {
            if(unityAdsAdapterTempMap.containsKey(placementId)){
                UnityAdsAdapterTemp adsAdapterTemp = unityAdsAdapterTempMap.get(placementId);

                if(adsAdapterTemp != null){
                    if(adsAdapterTemp.getAdType()==1){
                        OnInterstitialLoadListener onLoadListener = adsAdapterTemp.getInterstitialLoadListener();
                        errorLog(TAG,"interstitial load onUnityAdsPlacementStateChanged fail");
                        clearTempEntity(placementId);
                        if(onLoadListener!=null){
                            onLoadListener.onInterstitialLoadFailed(-1,"state change to fail");
                        }

                    }else if(adsAdapterTemp.getAdType()==2){
                        errorLog(TAG,"reward load onUnityAdsPlacementStateChanged fail");
                        OnRewardedVideoLoadListener onAdVideoLoadListener = adsAdapterTemp.getVideoLoadListener();
                        clearTempEntity(placementId);
                        if(onAdVideoLoadListener!=null){
                            onAdVideoLoadListener.onLoadFailed(-1,"state change to fail");
                        }
                    }
                }
            }
        }
    }

    /**
     * Clicks go to whichever show listener a show method attached; before any show that listener
     * is unset and the click is dropped.
     */
    private void deliverAdClick(String placementId) {

        if(unityAdsAdapterTempMap.containsKey(placementId)){

            UnityAdsAdapterTemp adsAdapterTemp = unityAdsAdapterTempMap.get(placementId);

            if(adsAdapterTemp != null){
                if(adsAdapterTemp.getAdType()==1){

                    OnInterstitialShowListener onInterstitialShowListener = adsAdapterTemp.getInterstitialShowListener();
                    errorLog(TAG, "interstitial load onUnityAdsClick pid:" + placementId);
                    if(onInterstitialShowListener!=null){
                        onInterstitialShowListener.onInterstitialClick();
                    }

                }else if(adsAdapterTemp.getAdType()==2){

                    OnAdapterVideoShowListener onVideoShowListener = adsAdapterTemp.getVideoShowListener();
                    errorLog(TAG, "reward load onUnityAdsClick pid:" + placementId);
                    if(onVideoShowListener!=null){
                        onVideoShowListener.onVideoClick();
                    }
                }
            }
        }
    }

    /**
     * The key is the Unity placement id (sourceId).
     */
    private void clearTempEntity(String placementId){
        unityAdsAdapterTempMap.remove(placementId);
    }

    /**
     * Entries are keyed by sourceId, the Unity placement id; a second load for the same id fails
     * with "id is dealing" until the first finishes or fails.
     */
    @Override
    public void loadInterstitialAd(Context ctx,String placementKey,String sourceId, String adId, AdUnitEntity adUnitEntity,OnInterstitialLoadListener onAdLoadListener) {
        if (unityAdsAdapterTempMap.containsKey(sourceId) == false) {

            UnityAdsAdapterTemp adsAdapterTemp = new UnityAdsAdapterTemp();

            adsAdapterTemp.setAdId(adId);
            adsAdapterTemp.setPlacementId(placementKey);
            adsAdapterTemp.setAdUnitEntity(adUnitEntity);
            adsAdapterTemp.setAdType(1);
            adsAdapterTemp.setInterstitialLoadListener(onAdLoadListener);

            // The entry must be in the map before UnityAds.load, because the ready or failure
            // callback looks it up by sourceId.
            unityAdsAdapterTempMap.put(sourceId,adsAdapterTemp);

            errorLog(TAG, "loadInterstitialAd ---- pid:" + sourceId );
            UnityAds.load(sourceId);
        }else{
            if(onAdLoadListener!=null){
                onAdLoadListener.onInterstitialLoadFailed(-1,"id is dealing");
            }
        }

    }


    /**
     * Builds a fresh PlacementEntity carrying only placement id, bid request id and config session
     * id from the source; all other fields keep their defaults.
     */
    private PlacementEntity copyPlacementEntityToEvent(PlacementEntity placementEntity) {

        PlacementEntity entity = new PlacementEntity();

        entity.setPlacementId(placementEntity.getPlacementId());
        entity.setBidRequestId(placementEntity.getBidRequestId());
        entity.setConfigSessionId(placementEntity.getConfigSessionId());

        return entity;
    }

    @Override
    public void loadRewardedVideo(Context ctx,String placementKey,String sourceId, String adId, AdUnitEntity adUnitEntity,OnRewardedVideoLoadListener onAdVideoLoadListener) {

            // Same registration as loadInterstitialAd but with ad type 2; a pending entry for this
            // sourceId of either type makes the call fail with id is dealing.
            if (unityAdsAdapterTempMap.containsKey(sourceId) == false) {

                UnityAdsAdapterTemp adsAdapterTemp = new UnityAdsAdapterTemp();

                adsAdapterTemp.setAdId(adId);
                adsAdapterTemp.setAdType(2);
                adsAdapterTemp.setPlacementId(placementKey);
                adsAdapterTemp.setAdUnitEntity(adUnitEntity);
                adsAdapterTemp.setVideoLoadListener(onAdVideoLoadListener);
                unityAdsAdapterTempMap.put(sourceId, adsAdapterTemp);

                errorLog(TAG, "loadRewardedAd ---- pid:" + sourceId );

                UnityAds.load(sourceId);
            }else{
                if(onAdVideoLoadListener!=null){
                    onAdVideoLoadListener.onLoadFailed(-1,"id is dealing");
                }
            }
    }

    /**
     * Requires an entry from a prior load of this sourceId; the show listener is attached to it so
     * start, click and finish events can reach it. context must be an Activity because it is cast
     * for UnityAds.show.
     */
    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener onVideoShowListener) {

        String placementId = rewardedVideoAd.getPlacementId();
        String sourceId = rewardedVideoAd.getSourceId();

        if(unityAdsAdapterTempMap.containsKey(sourceId)==false){
            if(onVideoShowListener!=null){
                onVideoShowListener.onVideoError(-1,"no load source");
            }
            return;
        }
        UnityAdsAdapterTemp adsAdapterTemp = unityAdsAdapterTempMap.get(sourceId);

        if(adsAdapterTemp != null){
            adsAdapterTemp.setVideoShowListener(onVideoShowListener);
        }

        // Readiness is checked again with the SDK at show time; if not ready, availableListener,
        // when set, is told the placement is unavailable, the show listener gets an error, and the
        // entry stays in the map.
        if (UnityAds.isReady(sourceId)) {
            errorLog(placementId, "reward show start");
            UnityAds.show((Activity) context, sourceId);
        }else{
            errorLog(placementId, "reward show error,callback error");
            if(availableListener!=null){
                availableListener.onVideoPlacementAvailableListener(placementId,false);
            }
            if(onVideoShowListener!=null){
                onVideoShowListener.onVideoError(-1,"third source error");
            }
        }
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener onInterstitialShowListener) {
        String placementId = interstitialAd.getPlacementId();
        String sourceId = interstitialAd.getSourceId();

        if(unityAdsAdapterTempMap.containsKey(sourceId)==false){
            if(onInterstitialShowListener!=null){
                onInterstitialShowListener.onInterstitialError(-1,"no load source");
            }
            return;
        }
        UnityAdsAdapterTemp adsAdapterTemp = unityAdsAdapterTempMap.get(sourceId);

        if(adsAdapterTemp != null){
            adsAdapterTemp.setInterstitialShowListener(onInterstitialShowListener);
        }

        // Unlike the rewarded path, a not-ready interstitial only reports an error to the show
        // listener.
        if (UnityAds.isReady(sourceId)) {
            errorLog(placementId, "interstitial show start source id : " + sourceId);
            UnityAds.show((Activity) context, sourceId);
        }else{
            errorLog(placementId, "interstitial show error,callback error");
            if(onInterstitialShowListener!=null){
                onInterstitialShowListener.onInterstitialError(-1,"third source error");
            }
        }
    }

    /**
     * Resolves adId to a Unity placement id through readySourceMap and asks the SDK whether it is
     * ready; an empty adId or one never reported ready returns false. Example: after
     * deliverAdLoadSuccess stored adId A for placement P, this returns UnityAds.isReady(P).
     */
    @Override
    public boolean isRewardedVideoAvailable(String adId) {

        if(!TextUtils.isEmpty(adId)){
            String sourceId = readySourceMap.get(adId);
            if(!TextUtils.isEmpty(sourceId)){
                boolean isReady =  UnityAds.isReady(sourceId);

                if(!isReady){

                    errorLog(TAG, "reward unavailable clear sourceId:" + sourceId+",adId:"+adId);
                }

                return isReady;
            }
        }

        return false;
    }

    /**
     * Same lookup as isRewardedVideoAvailable; the map does not record ad type, so any ready adId
     * answers for either format.
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {

        if(!TextUtils.isEmpty(adId)){
            String sourceId = readySourceMap.get(adId);
            if(!TextUtils.isEmpty(sourceId)){
                boolean isReady = UnityAds.isReady(sourceId);
                if(!isReady){
                    errorLog(TAG, "interstitial unavailable clear sourceId:" + sourceId+",adId:"+adId);
                }
                return isReady;
            }
        }
        return false;
    }

    @Override
    public String getMediationSDKVersion() {
        // Reports the version of the linked Unity Ads SDK.
        return UnityAds.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        // The adapter version comes from this package's BuildConfig.VERSION_NAME.
        return BuildConfig.VERSION_NAME;
    }
}
