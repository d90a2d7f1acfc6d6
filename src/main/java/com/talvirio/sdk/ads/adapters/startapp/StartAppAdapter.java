/*
 * Wraps StartApp banners and interstitials in the mediation interfaces, with every piece of state
 * kept in maps keyed by adId. Loading a banner creates an Mrec or a Banner view depending on size
 * and stores it. Showing places that stored view at the bottom centre of the container and records
 * the show listener. CustomBannerListener forwards load, impression and click events to the load
 * listener and to that show listener. Destroying a banner hides the view and drops every entry for
 * the adId. An interstitial is stored only when StartApp reports it received, and it can be shown
 * only while it is ready; init with an Activity must come first.
 */
package com.talvirio.sdk.ads.adapters.startapp;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

import java.util.HashMap;
import java.util.Map;

public class StartAppAdapter extends AbstractAdapter implements
        MediationBannerAd,
        MediationInterstitialAd {
    /**
     * Filled only in onReceiveAd, so a failed load leaves any earlier entry for that adId in
     * place.
     */
    private Map<String, StartAppAd> interstitialAds;
    /**
     * Marks adIds whose first onReceiveAd has been reported; destroyBannerAd clears the mark.
     */
    private Map<String, Boolean> bannerLoad;
    /**
     * A 300x250 load stores its view here and other sizes store theirs in
     * startAppSmallBannerViews, so one adId normally sits in only one of the two maps.
     */
    private Map<String, Mrec> startAppBannerViews;
    private Map<String, Banner> startAppSmallBannerViews;
    /**
     * Written by showBannerAd and read by CustomBannerListener, so impressions and clicks reach
     * the show listener only after a show.
     */
    private Map<String, OnBannerShowListener> bannerShowListeners;

    public StartAppAdapter(String name) {
        super(name);
        interstitialAds=new HashMap<>();
        bannerLoad=new HashMap<>();
        startAppBannerViews=new HashMap();
        startAppSmallBannerViews=new HashMap();
        bannerShowListeners=new HashMap<>();
    }

    public static StartAppAdapter setupAdapter(String adapterName){
        // Returns null when the StartApp SDK class is missing, so callers must handle a null
        // adapter.
        if(ConfigCheckHelper.checkIfPackageMainClass("com.startapp.sdk.adsbase.StartAppSDK")){
            return new StartAppAdapter(adapterName);
        }else{
           return null;
        }
    }

    @Override
    protected void init(Context context, AdUnitEntity source, OnVideoPlacementAvailableListener placementAvailableListener) {
        try {
            // The context must be an Activity. A failure is printed and the adapter is left
            // uninitialised, so the next initAdapter tries again.
            StartAppSDK.init((Activity) context, source.getNetworkAppId(), false);
            // These calls stop StartApp from showing its own splash and automatic interstitials,
            // so ads appear only when this adapter asks for them.
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();
        }catch (Exception e){
            e.printStackTrace();
            setInit(false);
        }

    }


    // 300x250 uses Mrec, other sizes use Banner
    @Override
    public void loadBannerAd(Context context, String placementId, String tag, String adId, AdUnitEntity source, AdSize adSize, OnBannerAdListener onBannerAdListener) {
        // Both sides must match exactly: 300x250 goes to Mrec, while 320x50 or 300x50 goes to
        // Banner; a null adSize throws.
        if(adSize.getWidth()==300&&adSize.getHeight()==250){
            loadMrecBanner(adSize, onBannerAdListener, placementId,tag,adId,context);
        }else{
            loadStartAppBanner(adSize, onBannerAdListener, placementId,tag,adId,context);
        }
    }

    /**
     * The view is stored before loadAd, so showBannerAd can find it as soon as the listener
     * reports success. Loading the same adId again replaces the stored view.
     */
    private void loadStartAppBanner(AdSize adSize, OnBannerAdListener onBannerAdListener, String placementId, String tag, String adId, Context context) {
        AdPreferences preferences=new AdPreferences();
        preferences.setAdTag(tag);
        Banner startAppSmallBannerView= new Banner((Activity) context,preferences,new CustomBannerListener(placementId,adId,onBannerAdListener));
        saveStartAppSmallBannerViewByAdId(adId,startAppSmallBannerView);
        startAppSmallBannerView.loadAd(adSize.getWidth(),adSize.getHeight());
    }

    /**
     * This mirrors loadStartAppBanner but uses Mrec; the context must be an Activity or the cast
     * throws.
     */
    private void loadMrecBanner(AdSize adSize, OnBannerAdListener onBannerAdListener, String placementId, String tag, String adId, Context context) {
        AdPreferences preferences=new AdPreferences();
        preferences.setAdTag(tag);
        Mrec startAppBannerView= new Mrec((Activity) context,preferences,new CustomBannerListener(placementId,adId,onBannerAdListener));
        errorLog(placementId,"banner load start");
        saveStartAppBannerViewByAdId(adId,startAppBannerView);
        startAppBannerView.loadAd(adSize.getWidth(),adSize.getHeight());
    }


    private void saveStartAppBannerViewByAdId(String adId, Mrec startAppBannerView){
        startAppBannerViews.put(adId,startAppBannerView);
    }

    private Mrec getStartAppBannerView(String adId){
        if(startAppBannerViews.containsKey(adId)){
            return startAppBannerViews.get(adId);
        }else{
            return null;
        }
    }

    private void removeStartAppBannerView(String adId){
        startAppBannerViews.remove(adId);
    }

    private void saveStartAppSmallBannerViewByAdId(String adId, Banner startAppBannerView){
        startAppSmallBannerViews.put(adId,startAppBannerView);
    }

    private Banner getStartAppSmallBannerView(String adId){
        if(startAppSmallBannerViews.containsKey(adId)){
            return startAppSmallBannerViews.get(adId);
        }else{
            return null;
        }
    }

    private void removeStartAppSmallBannerView(String adId){
        startAppSmallBannerViews.remove(adId);
    }

    @Override
    public void showBannerAd(NoxBannerView container, BannerAd bannerAd, OnBannerShowListener showListener) {

        String placementId=bannerAd.getPlacementId();
        Mrec startAppBannerView=getStartAppBannerView(bannerAd.getAdId());
        Banner startAppSmallBannerView=getStartAppSmallBannerView(bannerAd.getAdId());

        // Neither view exists if this adId was never loaded or was already destroyed.
        if(startAppBannerView ==null&& startAppSmallBannerView==null){
            errorLog(placementId,"banner show error,callback error");
            if(showListener!=null){
                showListener.onBannerError(-1,"third source error");
            }
            return;
        }


        errorLog(placementId,"banner show start");
        RelativeLayout.LayoutParams bannerLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Clearing the container first means only one banner is shown at a time.
        container.removeAllViews();
        // The listener is stored before the view is attached, so an impression raised while the
        // view is attached can already find it.
        bannerShowListeners.put(bannerAd.getAdId(),showListener);
        // If a 300x250 load and another size both left views for this adId, the Mrec wins.
        if(startAppBannerView!=null){
            container.addView(startAppBannerView,bannerLayoutParams);
        }else{
            container.addView(startAppSmallBannerView,bannerLayoutParams);
        }

    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        // Hides both possible views and drops all four per-adId entries. The view is not removed
        // from the container here. Because bannerLoad is cleared, a later receive for this adId
        // reports onAdLoaded again.
        errorLog("destroy banner");
        String bannerAdId=bannerAd.getAdId();
        Mrec startAppBannerView =getStartAppBannerView(bannerAdId);
        if(startAppBannerView !=null){
            startAppBannerView.hideBanner();
        }
        Banner startAppSmallBannerView=getStartAppSmallBannerView(bannerAdId);
        if(startAppSmallBannerView!=null){
            startAppSmallBannerView.hideBanner();
        }
        removeStartAppBannerView(bannerAdId);
        removeStartAppSmallBannerView(bannerAdId);
        bannerShowListeners.remove(bannerAdId);
        bannerLoad.remove(bannerAdId);
    }

    //interstitial
    @Override
    public void loadInterstitialAd(Context context, String placementId, String tag, String adId, AdUnitEntity source, OnInterstitialLoadListener loadListener) {
        // Built with the base adapter's getContext(), not the context argument.
        StartAppAd interstitialAd=new StartAppAd(getContext());
        AdPreferences preferences=new AdPreferences();
        // The mute setting is read from the base adapter at each load.
        if(isMuted()){
            preferences.muteVideo();
        }
        preferences.setAdTag(tag);
        errorLog(placementId,"interstitial load start");
        // AUTOMATIC mode lets StartApp choose the ad type. On receive, the ad replaces any earlier
        // one stored for this adId, and success passes null rather than an ad object.
        interstitialAd.loadAd(StartAppAd.AdMode.AUTOMATIC,preferences,new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                errorLog(placementId,"interstitial  onReceiveAd");
                interstitialAds.put(adId,interstitialAd);
                if(loadListener!=null){
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                errorLog(placementId,"interstitial  onFailedToReceiveAd msg:"+(ad == null ? null : ad.getErrorMessage()));
                if(loadListener!=null){
                    loadListener.onInterstitialLoadFailed(-1,"third load failed");
                }
            }
        });
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener onInterstitialShowListener) {
        String adId= interstitialAd.getAdId();
        String placementId = interstitialAd.getPlacementId();
        // Showing needs both a stored ad and isReady; otherwise it reports "third source error"
        // with code -1.
        StartAppAd startAppInterstitialAd=interstitialAds.get(adId);
        if (startAppInterstitialAd != null && startAppInterstitialAd.isReady()) {
            errorLog(placementId,"interstitial show start");
            // StartApp events are mapped as follows: adDisplayed becomes an impression, adHidden a
            // close, adClicked a click, and adNotDisplayed an error "not displayed".
            startAppInterstitialAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    errorLog(placementId,"interstitial  adHidden");
                    if(onInterstitialShowListener!=null){
                        onInterstitialShowListener.onInterstitialClose();
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {
                    errorLog(placementId,"interstitial  adDisplayed");
                    if(onInterstitialShowListener!=null){
                        onInterstitialShowListener.onInterstitialImpression();
                    }

                }

                @Override
                public void adClicked(Ad ad) {
                    errorLog(placementId,"interstitial  adClicked");
                    if(onInterstitialShowListener!=null){
                        onInterstitialShowListener.onInterstitialClick();
                    }
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    errorLog(placementId,"interstitial  adNotDisplayed");
                    if(onInterstitialShowListener!=null){
                        onInterstitialShowListener.onInterstitialError(-1,"not displayed");
                    }
                }
            });
        } else {
            errorLog(placementId,"interstitial show error,callback error");
            if(onInterstitialShowListener!=null){
                onInterstitialShowListener.onInterstitialError(-1,"third source error");
            }
        }
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // Returns the stored ad's isReady, so an ad that is stored but no longer ready reports
        // false.
        if(interstitialAds.containsKey(adId)){
            StartAppAd interstitialAd=interstitialAds.get(adId);
            if(interstitialAd!=null){
                return interstitialAd.isReady();
            }else{
                return false;
            }
        }else{
            return false;
        }
    }


    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * One instance is created per banner load and holds that load's placementId, adId and load
     * listener. As an inner class it reads the adapter's bannerLoad and bannerShowListeners maps.
     */
    public class CustomBannerListener implements BannerListener {

        private OnBannerAdListener listener;
        private String adId;
        private String placementId;

        public CustomBannerListener(String placementId, String adId, OnBannerAdListener onBannerAdListener) {
            this.placementId=placementId;
            this.adId=adId;
            this.listener=onBannerAdListener;
        }

        @Override
        public void onReceiveAd(View view) {
            errorLog(placementId,"banner onReceiveAd");
            // The success callback fires once per adId until the banner is destroyed, even though a
            // banner can receive the ad repeatedly.
            if(!bannerLoad.containsKey(adId)){
                errorLog(placementId,"banner onReceiveAd callbcak success");
                bannerLoad.put(adId,true);
                if(listener !=null){
                    listener.onAdLoaded(null);
                }
            }
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            errorLog(placementId,"banner onFailedToReceiveAd");
            // Failures are reported every time and leave bannerLoad unset, so a later successful
            // receive for this adId still reports onAdLoaded.
            if(listener !=null){
                listener.onAdError(-1,"third load error");
            }
        }

        @Override
        public void onImpression(View view) {
            errorLog(placementId,"banner onImpression");
            if(listener !=null){
                listener.onAdImpression();
            }
            // The shown banner's impression also goes to its show listener.
            OnBannerShowListener showListener=bannerShowListeners.get(adId);
            if(showListener!=null){
                showListener.onBannerImpression();
            }
        }

        @Override
        public void onClick(View view) {
            errorLog(placementId,"banner onClick");
            if(listener !=null){
                listener.onAdClick();
            }
            // As with impressions, a click goes to the load listener and then to the show
            // listener, if a show has recorded one.
            OnBannerShowListener showListener=bannerShowListeners.get(adId);
            if(showListener!=null){
                showListener.onBannerClick();
            }
        }

    }



}
