/*
 * Runs per-placement ad bidding. fetchBiddingConfig records each placement's source, app id and
 * size, checks remote-config and RTA eligibility, and then starts bidding either at once or after
 * a config request. startBidding chooses RTA or a DSP prebid. requestPrebid then stores the DSP
 * response itself as the best bid in BiddingConfigStore, parsing VAST first when needed, or uses
 * its keywords to load a banner or interstitial through a mediation adapter, priced from those
 * keywords. isDspWinner compares that stored price with a Telnono or third-party cached price, and
 * the show methods consume the best bid, schedule a refetch on the executor and render it. The
 * loadingStates map keeps a new config request from starting while one is in flight, and
 * biddingMode is a single field shared by all placements.
 */
package com.talvirio.sdk.ads.bidding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigContext;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigStore;
import com.talvirio.sdk.ads.bidding.dsp.BiddingResult;
import com.talvirio.sdk.ads.bidding.entity.BidParams;
import com.talvirio.sdk.ads.bidding.cache.BiddingResultCache;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.listener.OnBiddingConfigResponseListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.offline.OfflineAdConfig;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.OfflineShowActivity;
import com.talvirio.sdk.ads.rta.RTAManager;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.DspWebViewFactory;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.core.util.AdClickOpener;
import com.talvirio.sdk.internal.utils.DisplayUtils;
import com.talvirio.sdk.core.util.IdGenerator;
import com.talvirio.sdk.internal.utils.ThreadPoolManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKBiddingConfigResponseEntity;
import com.talvirio.sdk.entity.SDKDeviceEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.mediation.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.utils.DeviceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all bidding state in one lazily created instance reached through getInstance, so both maps
 * and biddingMode are shared by every placement and every thread that calls in.
 */
public class BiddingManager {
    private static BiddingManager instance;
    /**
     * startBidding sets this to 2 when the placement supports RTA and to 1 otherwise. The
     * interstitial impression callbacks read it at show time to decide whether to record an RTA
     * show time, so it holds the value from the last startBidding call for any placement.
     */
    private int biddingMode = 1; // 1 dsp 2 rta

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BiddingManager getInstance() {
        if (instance == null) {
            instance = new BiddingManager();
        }
        return instance;
    }

    // Written on the executor thread by fetchBiddingConfig and on the main thread by the bid
    // callbacks.
    private Map<String, Boolean> loadingStates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Bid parameters per placement id, overwritten on each fetchBiddingConfig call that passes the
     * parameter check. getAdSize, getAppId and getBiddingSource read it so the show paths can
     * refetch with the same source, app id and size.
     */
    private Map<String, BidParams> biddingConfigs = Collections.synchronizedMap(new HashMap<>());

    /**
     * 设置配置
     */
    public void setBiddingConfig(String placementId, BidParams bidParams) {
        // Replaces any earlier params stored for the same placement id.
        biddingConfigs.put(placementId, bidParams);
    }

    /**
     * Reports whether a config request for the placement is in flight. An unknown placement or a
     * null value counts as not loading, and the null check keeps the Boolean from being unboxed as
     * null.
     */
    private boolean isLoading(String placementId) {
        if (loadingStates.containsKey(placementId) && loadingStates.get(placementId) != null) {
            return loadingStates.get(placementId);
        }
        return false;
    }

    /**
     * Returns null for a placement that never passed fetchBiddingConfig's parameter check, and the
     * three getters below pass that null on.
     */
    public BidParams getBiddingConfig(String placementId) {
        if (biddingConfigs.containsKey(placementId)) {
            return biddingConfigs.get(placementId);
        }
        return null;
    }

    /**
     * Only the remote-config flag is consulted here; callers that also accept RTA support check it
     * separately.
     */
    private boolean isBiddingEnabled(String placementId) {
        return RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(placementId);
    }

    /**
     * Consumes the stored best bid only when its data is a raw DSP response. An empty store, null
     * data or an adapter-loaded result leaves the view untouched and returns without a callback.
     */
    public void showBannerBidding(String placementId, NoxBannerView contentView, OnBannerShowListener listener) {
        BiddingResult result = BiddingConfigStore.getInstance().getBestBid(placementId);
        if (result != null && null != result.getData()) {
            Object object = result.getData();
            // The bid is removed and a refetch is scheduled with the stored source, app id and
            // size before rendering. This keeps the same response from being shown twice, and the
            // bid is spent even if rendering then reports an error.
            if (object instanceof SDKBidResponseEntity) {
                //release bidding entity
                BiddingConfigStore.getInstance().removeBestBid(placementId);
                //refetchbiddingconfig
                fetchBiddingConfigAsync(getBiddingSource(placementId), getAppId(placementId), placementId, getAdSize(placementId));

                showDspBanner(placementId, (SDKBidResponseEntity) object, contentView, listener);
                return;
            }
        }
        //本次bid请求到的dsp无效
    }

    /**
     * Renders the first ad of a DSP response as HTML in a web view centred inside contentView and
     * forwards the web view's events to the caller's listener. Any exception along the way, such
     * as an empty ad list making get(0) fail, ends in onBannerError with -1 and "show exception".
     */
    private void showDspBanner(final String placementId,
                               SDKBidResponseEntity bidResponse,
                               NoxBannerView contentView,
                               final OnBannerShowListener listener) {
        AdLogger.log("[Bidding] show dsp banner ad by telnono");
        try {
            AdSize adSize = getAdSize(placementId);
            // WRAP_CONTENT is the fallback when no size was stored for this placement; otherwise
            // the stored dp width and height are converted to pixels for the layout params.
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (adSize != null) {
                width = (int) DisplayUtils.dpToPx(contentView.getContext(), adSize.getWidth());
                height = (int) DisplayUtils.dpToPx(contentView.getContext(), adSize.getHeight());
            }
            final OfflineAdConfig adData = bidResponse.getAdDatas().get(0);
            // The web view is built with the banner view's context, and a null result is reported
            // through onBannerError before anything is added to contentView.
            final DspHtmlWebView webView = DspWebViewFactory.createWebView(contentView.getContext(), placementId, "show");
            if (webView == null) {
                if (null != listener) {
                    listener.onBannerError(-1, "create webview failed");
                }
                return;
            }
            webView.setOfflineAdShowListener(new OfflineAdShowListener() {
                @Override
                public void onAdError(int errorCode, String errorMessage) {
                    AdLogger.log("[Bidding] show dsp banner ad,onAdError code:" + errorCode + ",message:" + errorMessage);
                    if (null != listener) {
                        listener.onBannerError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onAdImpression() {
                    // The ad's tracking postback is sent on impression, before the caller's
                    // listener is told.
                    AdLogger.log("[Bidding] show dsp banner ad,onAdImpression");
                    // 埋点
                    OfflineAdManager.getInstance().postbackTracking(adData);
                    if (null != listener) {
                        listener.onBannerImpression();
                    }
                }

                @Override
                public void onAdClick(String htmlUrl) {
                    AdLogger.log("[Bidding] show dsp banner ad,onAdClick");
                    // Tries the ad's deep link first and falls back to the URL the web view
                    // reports for the click.
                    openDeepLinkOrFallback(contentView.getContext(), adData.getDeepLink(), htmlUrl);
                    if (null != listener) {
                        listener.onBannerClick();
                    }
                }
            });
            // The HTML markup for the web view is read from the video URL field of the ad config.
            String showData = adData.getVideoUrl();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The web view is attached to contentView with the computed size before its markup is
            // loaded.
            contentView.addView(webView, params);
            webView.loadHtml(true, showData);
        } catch (Exception e) {
            if (null != listener) {
                listener.onBannerError(-1, "show exception");
            }
        }
    }

    /**
     * Asks the bid context for a DSP response and routes it. With web show enabled,
     * handleBidResponse stores the response directly; otherwise its keywords drive an adapter load
     * in requestMopubBid. Each failure branch clears the loading flag and records a failed request
     * with a reason. The biddingMode parameter shadows the field, so the checks here use the
     * argument.
     */
    public void requestPrebid(String placementId, AdSize adSize, int biddingMode) {
        AdLogger.log("[Bidding] get prebid ad start");
        // Recorded before any check, so every call counts as a real request even when the show
        // limit or a missing context ends it.
        FirebaseLog.getInstance().trackBiddingRealRequest(placementId);
        // The RTA show limit is enforced only for mode 2; startBidding passes 1 here.
        if (biddingMode == 2 && RTAManager.getInstance().isOverShowLimit(placementId)) {
            AdLogger.log("[Bidding] get prebid ad over show limit");
            setLoading(placementId, false);
            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "rta over time");
            return;
        }

        // The bid context is looked up by name through ContextProxy, and a null lookup ends the
        // request as a parameter error.
        final BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (bidContext == null) {
            setLoading(placementId, false);
            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "params error");
            AdLogger.log("[Bidding] get prebid ad failed : context is null");
            return;
        }
        bidContext.getBidResponse(false,
                placementId,
                adSize,
                new OnBidResponseListener() {
                    @Override
                    public void onFailed(SDKBidResponseEntity sdkBidResponseEntity,
                                         int errorCode,
                                         String errorMessage) {
                        AdLogger.log("[Bidding] get prebid ad failed code:" + errorCode + ",message:" + errorMessage);
                        // Same effect as setLoading(placementId, false).
                        loadingStates.put(placementId, false);
                        FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "get bidding response failed," + errorCode + errorMessage);
                    }

                    @Override
                    public void onSuccess(final SDKBidResponseEntity sdkBidResponseEntity) {
                        if (sdkBidResponseEntity != null) {
                            AdLogger.log("[Bidding] get prebid ad success");
                            // The remote-config web-show flag chooses between storing the raw DSP
                            // response and loading through the adapter.
                            if (RCConfigManager.getInstance().isDspWebShowEnable(placementId)) {
                                //show web
                                handleBidResponse(bidContext.getContext(), placementId, sdkBidResponseEntity, biddingMode);
                            } else {
                                //show mopub
                                String keywords = sdkBidResponseEntity.getKeywords();
                                // The adapter path loads with these keywords and later parses its
                                // price from them, so an empty or null string ends the request as
                                // failed.
                                if (!TextUtils.isEmpty(keywords)) {
                                    requestMopubBid(placementId, adSize, sdkBidResponseEntity);
                                } else {
                                    AdLogger.log("[Bidding] get prebid ad failed : response is not null,keywords is null");
                                    loadingStates.put(placementId, false);
                                    FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "get bidding response failed keywords null");
                                }
                            }

                        } else {
                            AdLogger.log("[Bidding] get prebid ad failed : response is null");
                            loadingStates.put(placementId, false);
                            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "get bidding response failed entity null");
                        }
                    }
                });
    }

    /**
     * Turns the first ad of a DSP response into the placement's best bid. Template type 2 is
     * parsed as VAST and stored only after parsing succeeds; any other type is stored at once as
     * HTML. An empty or null ad list, or an exception such as a price that Float.parseFloat
     * rejects, falls through to the failure report at the end.
     */
    private void handleBidResponse(Context context,
                                   final String placementId,
                                   final SDKBidResponseEntity bidResponse,
                                   int biddingMode) {
        try {
            List<OfflineAdConfig> adDatas = bidResponse.getAdDatas();
            if (adDatas != null && adDatas.size() > 0) {
                final OfflineAdConfig adData = adDatas.get(0);
                if (adData.getTemplateType() == 2) {
                    //vast
                    SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
                    // The VAST is parsed against the device's own width and height as reported by
                    // DeviceUtils.
                    AgreementAdSize adSize = new AgreementAdSize(deviceEntity.getW(), deviceEntity.getH());
                    AgreementManager.getInstance().parseAgreementData(adSize, adData.getVideoUrl(), new AgreementParseListener() {
                        @Override
                        public void onParseSuccess(VastEntity vastEntity) {
                            BiddingResult<SDKBidResponseEntity> result = new BiddingResult<>();
                            // showVastInterstitial later reads this attached VastEntity; without
                            // it, that show path fails with "ad data error".
                            adData.setVastEntity(vastEntity);
                            result.setData(bidResponse);
                            result.setPrice(Float.parseFloat(adData.getPrice()));
                            // The id is generated from the placement id joined with the current
                            // time in milliseconds, so repeated bids for one placement get
                            // different inputs.
                            result.setId(IdGenerator.generate(placementId + System.currentTimeMillis()));
                            BiddingConfigStore.getInstance().updateBestBid(placementId, result);
                            // The success, failure and cancel callbacks each clear the loading
                            // flag; onStartParse leaves it set.
                            setLoading(placementId, false);
                            FirebaseLog.getInstance().trackBiddingRequest(1, placementId, "dsp got vast");
                        }

                        @Override
                        public void onParseFailed() {
                            setLoading(placementId, false);
                            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "dsp parse failed,-1parse vast failed");
                        }

                        @Override
                        public void onStartParse() {

                        }

                        @Override
                        public void onParseCanceled() {
                            setLoading(placementId, false);
                        }
                    });
                } else {
                    //html
                    BiddingResult<SDKBidResponseEntity> result = new BiddingResult<>();
                    result.setData(bidResponse);
                    result.setPrice(Float.parseFloat(adData.getPrice()));
                    result.setId(IdGenerator.generate(placementId + System.currentTimeMillis()));
                    BiddingConfigStore.getInstance().updateBestBid(placementId, result);
                    setLoading(placementId, false);
                    FirebaseLog.getInstance().trackBiddingRequest(1, placementId, "dsp got html");
                }
                // This return skips the failure report below. For VAST, the parse callbacks clear
                // the loading flag later instead.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty or null ad list, or after an exception was caught above.
        setLoading(placementId, false);
        FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "dsp parse failed,-1parse failed or null");
    }

    /**
     * 请求mopub的bid
     */
    private void requestMopubBid(final String placementId,
                                 final AdSize adSize,
                                 SDKBidResponseEntity bidResponse) {
        // Builds an ad unit from remote-config ids plus the bid keywords, initialises the adapter
        // registered as "MoPubMediation" and, on success, loads an interstitial or a banner
        // depending on the placement type. Every branch that ends without a load clears the
        // loading flag.
        AdLogger.log("[Bidding] get bidding mopub ad start");
        // A null adapter skips the unit setup's use entirely and ends at the else branch below.
        final AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("MoPubMediation");
        final String keywords = bidResponse.getKeywords();
        final AdUnitEntity unitEntity = new AdUnitEntity();
        unitEntity.setAdSource("MoPub");
        // The same remote-config value serves as both the ad unit id and the source id.
        unitEntity.setAdUnitId(RCConfigManager.getInstance().getRCConfigNoxBiddingMoPubSourceId(placementId));
        unitEntity.setSourceId(RCConfigManager.getInstance().getRCConfigNoxBiddingMoPubSourceId(placementId));
        unitEntity.setNetworkAppId(RCConfigManager.getInstance().getRCConfigNoxBiddingMoPubAppId(placementId));
        // Marks the unit as a prebid and carries the DSP keywords into the adapter load.
        unitEntity.setPreBid(true);
        unitEntity.setBidKeywords(keywords);
        // The cached placement entity is captured here and passed into whichever load runs after
        // initialisation.
        final PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(placementId);
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        // The placement type is read before initialisation and captured for the callback. Type 5
        // leads to loadMopubInterstitial, 4 to loadMopubBanner, and any other value is reported as
        // an unknown type.
        final int type = AdPlacementManager.getInstance().getPlacementType(placementId);
        if (adapter != null) {
            adapter.initAdapterForResult(placementId, mainContext, unitEntity, new OnAdapterInitListener() {
                @Override
                public void onInitSuccess() {
                    if (type == 5) {
                        loadMopubInterstitial(placementId, adapter, unitEntity, placementEntity, adSize, keywords);
                    } else if (type == 4) {
                        loadMopubBanner(placementId, adapter, unitEntity, placementEntity, adSize, keywords);
                    } else {
                        AdLogger.log("[Bidding] get bidding mopub ad failed adapter ad type unknown.");
                        setLoading(placementId, false);
                        FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "ad type unknown");
                    }
                }

                @Override
                public void onInitFailed() {
                    AdLogger.log("[Bidding] get bidding mopub ad failed adapter init failed");
                    setLoading(placementId, false);
                    FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "mopub adapter init failed");
                }
            });

        } else {
            AdLogger.log("[Bidding] get bidding mopub ad failed adapter not found");
            setLoading(placementId, false);
            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "can not find mopub adapter");
        }
    }

    /**
     * Writes the per-placement flag that isLoading reads when fetchBiddingConfig decides whether
     * to start.
     */
    private void setLoading(String placementId, boolean isLoading) {
        loadingStates.put(placementId, isLoading);
    }

    /**
     * Loads an interstitial through the adapter and, on success, stores it as the best bid with
     * the keywords as extra and the price parsed from them. Both outcomes clear the loading flag.
     */
    private void loadMopubInterstitial(final String placementId, AbstractAdapter adapter,
                                       AdUnitEntity unitEntity,
                                       PlacementEntity placementEntity,
                                       AdSize adSize,
                                       final String keywords) {
        adapter.loadAdapterInterstitialAd(unitEntity, adSize, placementEntity, new OnInterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFailed(int errorCode, String errorMessage) {
                AdLogger.log("[Bidding] get interstitial bidding mopub ad failed,code:" + errorCode + ",message:" + errorMessage);
                setLoading(placementId, false);
                FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "mopub load failed," + errorCode + errorMessage);
            }

            @Override
            public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                BiddingResult<InterstitialAd> result = new BiddingResult<>();
                result.setData(interstitialAd);
                result.setExtra(keywords);
                result.setPrice(parseHbPrice(keywords));
                BiddingConfigStore.getInstance().updateBestBid(placementId, result);
                setLoading(placementId, false);
                FirebaseLog.getInstance().trackBiddingRequest(1, placementId, "success keywords:" + keywords);
                AdLogger.log("[Bidding] get interstitial bidding mopub ad success keywords:" + keywords);
            }
        });
    }

    /**
     * Works like loadMopubInterstitial but for banners, and also sets the stored size on the
     * loaded banner. A null banner is still stored as a result with null data, which
     * showBannerBidding and showInterstitial skip because they check getData for null.
     */
    private void loadMopubBanner(final String placementId, AbstractAdapter adapter, AdUnitEntity unitEntity,
                                 PlacementEntity placementEntity,
                                 final AdSize adSize,
                                 final String keywords) {
        adapter.loadAdapterBannerAd(unitEntity, adSize, placementEntity, null, new OnBannerAdListener() {
            @Override
            public void onAdError(int errorCode, String errorMessage) {
                AdLogger.log("[Bidding] get banner bidding mopub ad failed,code:" + errorCode + ",message:" + errorMessage);
                setLoading(placementId, false);
                FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "mopub load failed," + errorCode + errorMessage);
            }

            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                if (bannerAd != null) {
                    bannerAd.setAdSize(adSize);
                }
                BiddingResult<BannerAd> result = new BiddingResult<>();
                result.setData(bannerAd);
                result.setExtra(keywords);
                result.setPrice(parseHbPrice(keywords));
                BiddingConfigStore.getInstance().updateBestBid(placementId, result);
                setLoading(placementId, false);
                FirebaseLog.getInstance().trackBiddingRequest(1, placementId, "success keywords:" + keywords);
                AdLogger.log("[Bidding] get banner bidding mopub ad success keywords:" + keywords);
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClick() {

            }
        });
    }

    /**
     * Extracts the number after "hb_pb:" up to the next comma. For "a,hb_pb:1.50,b", cutting from
     * "hb_pb" gives "hb_pb:1.50,b", cutting at the comma gives "hb_pb:1.50", and stripping the
     * prefix leaves "1.50", so the result is 1.5. Null keywords, a missing "hb_pb", no comma after
     * it or an unparsable number throws inside the try and yields 0.
     */
    private float parseHbPrice(String keywords) {
        float price = 0f;
        try {
            String tempStr = keywords.substring(keywords.indexOf("hb_pb"));
            String priceStr = tempStr.substring(0, tempStr.indexOf(","));
            priceStr = priceStr.replace("hb_pb:", "");
            price = Float.parseFloat(priceStr);
        } catch (Exception e) {
            Log.w("BiddingManager", e.toString());
        }
        return price;
    }

    /**
     * Shows whatever the best bid holds: a raw DSP response goes to showDspInterstitial and an
     * adapter interstitial to showMopubInterstitial. An empty store, null data or any other type
     * reports -1 "show entity error". Unlike showBannerBidding, the chosen show method removes the
     * bid, not this method.
     */
    public void showInterstitial(String placementId, final OnInterstitialShowListener listener) {
        BiddingResult result = BiddingConfigStore.getInstance().getBestBid(placementId);
        if (result != null && null != result.getData()) {
            Object object = result.getData();
            if (object instanceof SDKBidResponseEntity) {
                showDspInterstitial(placementId, (SDKBidResponseEntity) object, listener);
                return;
            } else if (object instanceof InterstitialAd) {
                showMopubInterstitial(placementId, (InterstitialAd) object, listener);
                return;
            }
        }
        //本次显示竞价对象不适用，返回错误

        if (null != listener) {
            listener.onInterstitialError(-1, "show entity error");
        }
    }

    /**
     * The bid is removed and refetched only when both the adapter and the ad are present;
     * otherwise it stays stored and the caller gets -1 "params error". Impressions, clicks and
     * errors are also tracked under the ad's source id.
     */
    private void showMopubInterstitial(final String placementId, final InterstitialAd interstitialAd, final OnInterstitialShowListener listener) {
        AdLogger.log("[Bidding] show bidding ad start");
        final AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("MoPubMediation");
        if (adapter != null && interstitialAd != null) {
            //release bidding entity
            BiddingConfigStore.getInstance().removeBestBid(placementId);
            //refetchbiddingconfig
            fetchBiddingConfigAsync(getBiddingSource(placementId), getAppId(placementId), placementId, getAdSize(placementId));
            // The adapter takes the listener type from the internal ads.listener package, so the
            // exported listener is wrapped rather than passed through.
            adapter.showAdapterInterstitialAd(interstitialAd, new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {
                @Override
                public void onInterstitialImpression() {
                    FirebaseLog.getInstance().trackBiddingShow(placementId, interstitialAd.getSourceId());
                    AdLogger.log("[Bidding] show bidding ad interstitial onInterstitialImpression");
                    if (null != listener) {
                        listener.onInterstitialImpression();
                    }
                }

                @Override
                public void onInterstitialClick() {
                    FirebaseLog.getInstance().trackBiddingClick(placementId, interstitialAd.getSourceId());
                    AdLogger.log("[Bidding] show bidding ad interstitial onInterstitialClick");
                    if (null != listener) {
                        listener.onInterstitialClick();
                    }
                }

                @Override
                public void onInterstitialClose() {
                    AdLogger.log("[Bidding] show bidding ad interstitial onInterstitialClose");
                    if (null != listener) {
                        listener.onInterstitialClose();
                    }
                }

                @Override
                public void onInterstitialError(int errorCode, String errorMessage) {
                    FirebaseLog.getInstance().trackBiddingShowError(placementId, interstitialAd.getSourceId(), errorCode + errorMessage);
                    AdLogger.log("[Bidding] show bidding ad interstitial onInterstitialError code:" + errorCode + ",message:" + errorMessage);
                    if (null != listener) {
                        listener.onInterstitialError(errorCode, errorMessage);
                    }
                }
            });
        } else {
            AdLogger.log("[Bidding] show bidding ad failed params is null");
            if (listener != null) {
                listener.onInterstitialError(-1, "params error");
            }
        }
    }

    /**
     * Opens htmlUrl through AdClickOpener; both outcomes are only logged.
     */
    private void openUrl(Context context, String htmlUrl) {
        AdClickOpener.open(context, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int errorCode, String errorMessage) {
                Log.e("telnono", "open url failed code:" + errorCode + ",message:" + errorMessage);
            }

            @Override
            public void openSuccess() {
                Log.e("telnono", "open url success");
            }
        }, 10, htmlUrl);
    }

    /**
     * Prefers the deep link and falls back to htmlUrl when the link is empty or fails to open. A
     * null context returns without opening anything.
     */
    private void openDeepLinkOrFallback(final Context context,
                                        String deepLink,
                                        final String htmlUrl) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(deepLink)) {
            AdClickOpener.open(context, new OnAdClickOpenListener() {
                @Override
                public void openFailed(int errorCode, String errorMessage) {
                    Log.e("telnono", "open deepLink failed code:" + errorCode + ",message:" + errorMessage);
                    openUrl(context, htmlUrl);
                }

                @Override
                public void openSuccess() {
                    Log.e("telnono", "open deepLink success");

                }
            }, 10, deepLink);
        } else {
            openUrl(context, htmlUrl);
        }

    }

    /**
     * Checks the environment and the ad list, then consumes the bid and schedules a refetch before
     * choosing VAST or HTML display. The two checks fail without touching the store, but any
     * failure inside showVastInterstitial comes after the bid has already been removed.
     */
    private void showDspInterstitial(final String placementId, final SDKBidResponseEntity bidResponse, final OnInterstitialShowListener listener) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "env error");
            }
            return;
        }

        if (bidResponse.getAdDatas() == null || bidResponse.getAdDatas().size() == 0) {
            if (listener != null) {
                listener.onInterstitialError(-1, "ad data null");
            }
            return;
        }
        // Only the first ad of the response is shown.
        OfflineAdConfig adConfig = bidResponse.getAdDatas().get(0);

        //release bidding entity
        BiddingConfigStore.getInstance().removeBestBid(placementId);
        //refetchbiddingconfig
        fetchBiddingConfigAsync(getBiddingSource(placementId),
                getAppId(placementId),
                placementId, getAdSize(placementId));
        // handleBidResponse saves a type 2 bid only after setVastEntity has run on this same ad
        // config.
        if (adConfig.getTemplateType() == 2) {//vast
            showVastInterstitial(placementId, adConfig, listener);
        } else {
            //show html
            showOfflineInterstitial(mainContext.getContext(), placementId, adConfig, listener);
        }
    }

    /**
     * Shows the parsed VAST through AgreementManager with the default context and forwards
     * impression, click, close and error to the caller. It also tracks media finish and end-card
     * shows, and passes the placement id where the tracking calls take a source id.
     */
    private void showVastInterstitial(final String placementId, final OfflineAdConfig adData, final OnInterstitialShowListener listener) {
        //this is vast data
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "env error");
            }
            return;
        }

        final VastEntity vastEntity = adData.getVastEntity();
        if (vastEntity == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "ad data error");
            }
            return;
        }
        // Tracked with the creative id from the VAST entity before AgreementManager.show is
        // called.
        FirebaseLog.getInstance().trackBiddingVastShowStart(placementId, vastEntity.getCreateId());
        AgreementManager.getInstance().show(mainContext.getContext(), vastEntity, new AgreementShowListener() {
            @Override
            public void onShowError(int errorCode, String errorMessage) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, placementId, errorCode + errorMessage);
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialError code:" + errorCode + ",message:" + errorMessage);
                if (null != listener) {
                    listener.onInterstitialError(errorCode, errorMessage);
                }
            }

            @Override
            public void onMediaFinish() {
                FirebaseLog.getInstance().trackVastMediaFinish(placementId, "bidding");
            }

            @Override
            public void onClick(String clickUrl) {
                FirebaseLog.getInstance().trackBiddingClick(placementId, placementId);
                FirebaseLog.getInstance().trackVastClick(placementId, clickUrl, "bidding");
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialClick");
                if (null != listener) {
                    listener.onInterstitialClick();
                }
            }

            @Override
            public void onEndCardShow() {
                FirebaseLog.getInstance().trackVastEndCardShow(placementId, "bidding");
            }

            @Override
            public void onClose() {
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialClose");
                if (null != listener) {
                    listener.onInterstitialClose();
                }
            }

            @Override
            public void onImpression() {
                FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                FirebaseLog.getInstance().trackBiddingVastImpression(placementId, vastEntity.getCreateId());
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialImpression");
                // Reads the shared field, not the mode of the bid being shown. In mode 2 the show
                // time is recorded for the RTA show limit that requestPrebid and isDspWinner
                // check.
                if (biddingMode == 2) {
                    RTAManager.getInstance().recordRTAShowTime(placementId);
                }
                if (null != listener) {
                    listener.onInterstitialImpression();
                }
            }
        });
    }

    /**
     * Registers a wrapping listener with OfflineAdManager under the placement id, then starts
     * OfflineShowActivity with the HTML, placement id and deep link as extras. The impression
     * callback also sends the tracking postback and, in mode 2, records the RTA show time.
     */
    private void showOfflineInterstitial(Context applicationContext,
                                         final String placementId,
                                         final OfflineAdConfig adConfig,
                                         final OnInterstitialShowListener listener) {
        OfflineAdManager.getInstance().setInterstitialListener(placementId, new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                OfflineAdManager.getInstance().postbackTracking(adConfig);
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialImpression");
                if (biddingMode == 2) {
                    RTAManager.getInstance().recordRTAShowTime(placementId);
                }
                if (null != listener) {
                    listener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                FirebaseLog.getInstance().trackBiddingClick(placementId, placementId);
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialClick");
                if (null != listener) {
                    listener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialClose");

                if (null != listener) {
                    listener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String errorMessage) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, placementId, errorCode + errorMessage);
                AdLogger.log("[Bidding] telnono show bidding ad interstitial onInterstitialError code:" + errorCode + ",message:" + errorMessage);
                if (null != listener) {
                    listener.onInterstitialError(errorCode, errorMessage);
                }
            }
        });
        String htmlData = adConfig.getVideoUrl();
        String deepLink = adConfig.getDeepLink();
        Intent offlineIntent = new Intent(applicationContext, OfflineShowActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(applicationContext instanceof Activity)) {
            offlineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // "is_offline" is false for bidding ads, and the HTML again comes from the video URL
        // field.
        offlineIntent.putExtra("is_offline", false);
        offlineIntent.putExtra("ad_html", htmlData);
        offlineIntent.putExtra("placementId", placementId);
        offlineIntent.putExtra("ad_deep_link", deepLink);
        applicationContext.startActivity(offlineIntent);
    }

    /**
     * 获取广告位的bid配置
     */
    public void fetchBiddingConfig(final String source,
                                   final String appId,
                                   final String placementId,
                                   final AdSize adSize) {
        // Entry point for one placement's bidding cycle; the show paths also call it through
        // fetchBiddingConfigAsync. A refetch for a placement that was never configured gets a null
        // source from getBiddingSource and stops at the parameter check.
        AdLogger.log("[Bidding] get bidding config start");
        // The source and placement id are required. The params are stored before the enable
        // check, so getBiddingSource, getAppId and getAdSize still work for later refetches.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(placementId)) {
            AdLogger.log("[Bidding] get bidding config failed,params is null");
            return;
        }

        setBiddingConfig(placementId, new BidParams(placementId, source, appId, adSize));

        // Because && binds tighter than ||, this returns when the placement is loading, or when
        // the remote flag is off and RTA cannot be used (unsupported or no target app). Example:
        // flag off, RTA supported, target app present gives true && false, which is false, and not
        // loading, so bidding continues.
        if (!RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(placementId)
                && (!RTAManager.getInstance().isSupportRTA(placementId) || !RTAManager.getInstance().hasTargetApp(placementId))
                || isLoading(placementId)) {
            AdLogger.log("[Bidding] get bidding config failed not support");
            return;
        }

        // Status -1 marks the start of a request; the outcome is recorded later as 1 for success
        // or 0 for failure.
        FirebaseLog.getInstance().trackBiddingRequest(-1, placementId, "");

        // The Telnono source starts bidding at once, without waiting for a config. Other sources
        // need a config that is either cached or fetched first.
        if ("Telnono".equals(source)) {
            // nox 不需要等待config的结果
            startBidding(source, appId, placementId, adSize);
            return;
        }
        // A config already in the store lets bidding start without another config request.
        if (BiddingConfigStore.getInstance().hasConfig(placementId)) {
            startBidding(source, appId, placementId, adSize);
            return;
        }

        // 请求竞价配置，成功后执行竞价
        BiddingConfigContext biddingConfigContext = (BiddingConfigContext) ContextProxy.getNoxContext("aiad_bidding_config_context");
        if (biddingConfigContext != null) {
            // The loading flag is set to true only on this config-request path. The Telnono
            // shortcut and the cached-config shortcut call startBidding without marking the
            // placement as loading, so isLoading does not block a second fetch for them.
            setLoading(placementId, true);
            biddingConfigContext.getBiddingConfig(placementId, new OnBiddingConfigResponseListener() {
                @Override
                public void onSuccess(SDKBiddingConfigResponseEntity sdkBiddingConfigResponseEntity) {
                    AdLogger.log("[Bidding] get bidding config success");
                    // The config response itself is not read here, and the loading flag stays true
                    // until the bid path clears it.
                    startBidding(source, appId, placementId, adSize);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    AdLogger.log("[Bidding] get bidding config failed code:" + errorCode + ",message:" + errorMessage);
                    setLoading(placementId, false);
                    FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "get config error," + errorCode + errorMessage);
                }
            });

        } else {
            // Clearing the flag here keeps a missing config context from leaving the placement
            // marked as loading.
            setLoading(placementId, false);
            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "context is null");
            AdLogger.log("[Bidding] get bidding config failed context is null");
        }
    }

    /**
     * Chooses the mode for the placement. With RTA support, RTAManager registers a load listener
     * using the stored params; otherwise a mode 1 prebid request starts at once. Either way the
     * shared biddingMode field is overwritten.
     */
    private void startBidding(String source, String appId, String placementId, AdSize adSize) {
        if (RTAManager.getInstance().isSupportRTA(placementId)) {
            // 注册adMob填充监听
            biddingMode = 2;
            AdLogger.log("[Bidding] rta bidding start");
            RTAManager.getInstance().registerAdMobAdLoadListener(placementId,
                    source,
                    appId,
                    adSize);
        } else {
            biddingMode = 1;
            // 发起bid请求
            AdLogger.log("[Bidding] dsp bidding start");
            requestPrebid(placementId, adSize, 1);
        }
    }

    /**
     * 竞价胜利的判断
     */
    public boolean isDspWinner(String placementId, int type) {
        // Returns false early when neither the remote flag nor RTA support allows bidding, and
        // when the store reports bidding unavailable, which is tracked as status 2.
        if (!isBiddingEnabled(placementId) && !RTAManager.getInstance().isSupportRTA(placementId)) {
            AdLogger.log("[Bidding] judge bidding dsp win:false,reason:not support");
            return false;
        }
        if (!BiddingConfigStore.getInstance().isBiddingAvailable(placementId)) {
            FirebaseLog.getInstance().trackBiddingResult(placementId, 2, 0, 0, "dsp not ready,try to use max.");
            AdLogger.log("[Bidding] judge bidding dsp win:false,reason:dsp not ready");//dsp can not be called
            return false;
        }
        boolean judgeResult = false;
        String judgeReason = "";
        //dsp result is available
        float nMaxPrice = 0f;
        float dspPrice = 0f;
        // The competitor depends on the stored source: "Telnono" compares against
        // TelnonoBiddingManager's price for the given type, and any other source compares against
        // BiddingResultCache.
        if ("Telnono".equals(getBiddingSource(placementId))) {
            //from telnono
            if (TelnonoBiddingManager.getInstance().hasBid(placementId, type)) {//telnono is available
                if (RTAManager.getInstance().isSupportRTA(placementId) && RTAManager.getInstance().isOverShowLimit(placementId)) {
                    AdLogger.log("[Bidding] judge bidding dsp win:false,reason:rta over limit");
                    return false;
                }

                // dspPrice is the price on the stored best bid, set by handleBidResponse or parsed
                // from keywords by parseHbPrice.
                nMaxPrice = TelnonoBiddingManager.getInstance().getPrice(placementId, type);
                dspPrice = BiddingConfigStore.getInstance().getBestBid(placementId).getPrice();

                // A competitor price of -1 makes the DSP lose. Otherwise the DSP must be strictly
                // higher: 1.2 against 1.0 wins, while 1.0 against 1.0 loses.
                if (nMaxPrice == -1) {
                    judgeResult = false;
                    judgeReason = "[Bidding] can not find telnono price,dsp not win,use telnono";
                } else {
                    judgeResult = dspPrice > nMaxPrice;
                    // Status 1 records a DSP win and 2 a loss, together with both prices.
                    FirebaseLog.getInstance().trackBiddingResult(placementId, judgeResult ? 1 : 2, dspPrice, nMaxPrice, "price bidding winner");
                    judgeReason = "[Bidding] judge bidding dsp win:" + judgeResult + ",reason:dsp price(" + dspPrice + "),telnono price(" + nMaxPrice + ")";
                }
            } else {
                //telnono is not ready
                AdLogger.log("[Bidding] judge bidding dsp win:true,reason:telnono not ready");
                // When Telnono has no bid for this type, the DSP wins by default. No RTA
                // show-limit check runs on this path.
                return true;
            }
        } else {
            //from third
            if (BiddingResultCache.getInstance().hasCachedResult(placementId)) {//third is available
                // The RTA show limit is checked only when a competitor price exists, and reaching
                // it makes the DSP lose before any price comparison.
                if (RTAManager.getInstance().isSupportRTA(placementId) && RTAManager.getInstance().isOverShowLimit(placementId)) {
                    AdLogger.log("[Bidding] judge bidding dsp win:false,reason:rta over limit");
                    return false;
                }

                nMaxPrice = BiddingResultCache.getInstance().getCachedPrice(placementId);
                dspPrice = BiddingConfigStore.getInstance().getBestBid(placementId).getPrice();

                if (nMaxPrice == -1) {
                    judgeResult = false;
                    judgeReason = "[Bidding] can not find third price,dsp not win,use third";
                } else {
                    judgeResult = dspPrice > nMaxPrice;
                    FirebaseLog.getInstance().trackBiddingResult(placementId, judgeResult ? 1 : 2, dspPrice, nMaxPrice, "price bidding winner");
                    judgeReason = "[Bidding] judge bidding dsp win:" + judgeResult + ",reason:dsp price(" + dspPrice + "),max price(" + nMaxPrice + ")";
                }
            } else {
                //third is not ready
                AdLogger.log("[Bidding] judge bidding dsp win:true,reason:max not ready");
                // With no cached third-party price, the DSP wins unless the third-party mediation
                // already has an ad: maxReady true returns false, and false returns true. Status 1
                // is logged in both cases.
                boolean maxReady = ThirdSpecialMediationManagerHelper.getInstance().hasAvailableAd(getBiddingSource(placementId), placementId);
                FirebaseLog.getInstance().trackBiddingResult(placementId, 1, 0, 0, "max not ready,try to use dsp. max status:" + maxReady);
                return !maxReady;
            }
        }
        AdLogger.log(judgeReason);
        return judgeResult;
    }

    /**
     * Passes type -1 to the Telnono lookups.
     */
    public boolean isDspWin(String placementId) {
        return isDspWinner(placementId, -1);
    }

    /**
     * Drops the first cached third-party result for the placement, but only when the remote flag
     * enables bidding; RTA support alone does nothing here.
     */
    public void resetBidding(String placementId) {
        if (!isBiddingEnabled(placementId)) {
            return;
        }
        BiddingResultCache.getInstance()
                .removeFirstResult(placementId);
    }

    /**
     * Null when no params were stored, which showDspBanner turns into WRAP_CONTENT.
     */
    public AdSize getAdSize(String placementId) {
        BidParams bidParams = getBiddingConfig(placementId);
        if (null != bidParams) {
            return bidParams.getAdSize();
        }
        return null;
    }

    /**
     * Null when no params were stored; the show paths pass the value on unchanged to their
     * refetch.
     */
    public String getAppId(String placementId) {
        BidParams bidParams = getBiddingConfig(placementId);
        if (null != bidParams) {
            return bidParams.getAppId();
        }
        return null;
    }

    /**
     * The source picks the competitor in isDspWinner and enables the Telnono shortcut in
     * fetchBiddingConfig; it is null when no params were stored.
     */
    public String getBiddingSource(String placementId) {
        BidParams bidParams = getBiddingConfig(placementId);
        if (null != bidParams) {
            return bidParams.getSource();
        }
        return null;
    }

    /**
     * Runs fetchBiddingConfig on the shared executor, so the show paths that call it do not run
     * the refetch on their own thread.
     */
    public void fetchBiddingConfigAsync(final String source,
                                        final String appId,
                                        final String placementId,
                                        final AdSize adSize) {
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchBiddingConfig(source, appId, placementId, adSize);
            }
        });
    }

    /**
     * Requires the remote flag as well as an available bid, unlike isDspWinner, which also accepts
     * RTA support.
     */
    public boolean isPrebidReady(String placementId) {
        return isBiddingEnabled(placementId) && BiddingConfigStore.getInstance().isBiddingAvailable(placementId);
    }
}
