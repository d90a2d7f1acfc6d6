/*
 * Bridges calls from Unity scripts to the ad SDK, the in-app purchase SDK and the kit, acting as
 * the Unity activity itself. The constructor creates one handler per ad format, and onCreate
 * publishes the activity through a static field that getInstance returns. Most public methods post
 * their work with runOnUiThread, so they return before it runs and report results only through the
 * listener passed in. The banner and native wrappers catch both Exception and Error and turn them
 * into listener errors with code -1. The three option setters share static and instance fields
 * that updateOptions folds into one options object.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.suite.TelnonoTestSuite;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.talvirio.sdk.iap.IAPOptions;
import com.talvirio.sdk.iap.TelnoNoIAP;
import com.talvirio.sdk.iap.proxy.entity.ProductDetail;
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail;
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener;
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener;
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener;
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener;
import com.facebook.ads.AdSettings;
import com.telnono.sdk.kit.TelnonoKit;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TelnonoSDKUnityPlugin extends UnityPlayerActivity {
    private static final String TAG = "TelnonoSDKUnityPlugin";

    /**
     * Assigned only in onCreate, so getInstance returns null until the activity has been created.
     */
    private static TelnonoSDKUnityPlugin instance = null;
    public boolean isTest = false;
    public static boolean debug = false;
    public static boolean isMuted = false;

    private VideoHandler videoHandler;
    private RewardVideoHandler rewardVideoHandler;
    private BannerHandler bannerHandler;
    private NativeAdHandler nativeAdHandler;
    private InterstitialHandler interstitialHandler;

    public TelnonoSDKUnityPlugin() {
        videoHandler = new VideoHandler();
        rewardVideoHandler = new RewardVideoHandler();
        bannerHandler = new BannerHandler();
        nativeAdHandler = new NativeAdHandler();
        interstitialHandler = new InterstitialHandler();
        // Runs in the constructor, before onCreate, so the ad settings debug flag is set before
        // any ad call can reach the activity.
        if (PluginUtils.isDevDebug()) {
            AdSettings.setDebugBuild(true);
        }
        PluginUtils.e(TAG, "TelnonoSDKUnityPlugin has been initialized ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        TelnonoKit.getInstance().setConfigSettingAsync(-1L, 0L, null);
    }

    /**
     * Each of the three setters rebuilds the whole options object from current field values, so
     * earlier settings carry over: setDebug(true) and then setMuted(true) sends debug true, test
     * mode false and muted true.
     */
    public void setDebug(boolean isdebug) {
        debug = isdebug;
        PluginUtils.e(TAG, "SetDebug() :" + isdebug);
        updateOptions();
    }

    public void setTestMode(boolean istest) {
        isTest = istest;
        PluginUtils.e(TAG, "setTestMode() :" + istest);
        updateOptions();
    }

    public void setMuted(boolean ismuted) {
        isMuted = ismuted;
        updateOptions();
    }
    public void showDebugView() {
        PluginUtils.e(TAG, "start testsuite");
        TelnonoTestSuite.startTestSuite(this);
    }

    /**
     * Reads UnityPlayer's static currentActivity field by reflection; any failure, such as the
     * class or field not being found, prints the message and yields null.
     */
    public static Activity getCurrentActivity() {
        try {
            Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            return (Activity) unityPlayer.getField("currentActivity").get(unityPlayer);
        }catch (Exception ex){
            System.out.println(ex.getMessage());
        }
        return null;
    }
    public static TelnonoSDKUnityPlugin getInstance() {
        return instance;
    }

    public VideoHandler getVideoHandler() {
        return videoHandler;
    }
    public RewardVideoHandler getRewardVideoHandler() {
        return rewardVideoHandler;
    }

    public InterstitialHandler getInterstitialHandler() {
        return interstitialHandler;
    }

    /**
     * These three setters only swap the handler's listener on the calling thread and post nothing
     * to the UI thread.
     */
    public void setInterstitialContext(NoxInterstitialListener tmpInterstitialAdListener) {
        getInterstitialHandler().setListener(tmpInterstitialAdListener);
    }

    public void setVideoContext(NoxVideoAdListener tmpVideoAdListener) {
        getVideoHandler().setListener(tmpVideoAdListener);
    }

    public void setRewardVideoContext(NoxRewardVideoAdListener tmpRvAdListener) {
        getRewardVideoHandler().setListener(tmpRvAdListener);
    }

    /**
     * Registers, creates and then shows the banner at the listener's absolute position, in that
     * order, on the UI thread. Exceptions and Errors such as linkage failures are both turned into
     * onAdError(-1, ...) instead of escaping the UI thread.
     */
    public void loadBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registerNewBanner(tmpListener);
                    bannerHandler.createBanner(tmpListener);
                    bannerHandler.showBannerABS(tmpListener.getBannerID(), tmpListener.getPoX(), tmpListener.getPoY());
                } catch (Exception ex) {
                    // A null listener reaching getBannerID throws NullPointerException inside the
                    // try; this check keeps the catch block from throwing a second one.
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error error) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Differs from loadBannerAd only in placing the banner by a fixed position plus x and y
     * offsets taken from the listener.
     */
    public void loadFixedBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registerNewBanner(tmpListener);
                    bannerHandler.createFixedBanner(tmpListener);
                    bannerHandler.showBannerFixed(tmpListener.getBannerID(), tmpListener.getFixedPos(), tmpListener.getOffsetX(), tmpListener.getOffsetY());
                } catch (Exception ex) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error error) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Hands the listener straight to the handler's load, without registering or creating a banner
     * view first.
     */
    public void loadCachedBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.loadBannerAd(tmpListener);
                } catch (Exception ex) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error error) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Same steps as loadFixedBannerAd, except the last one shows the cached banner.
     */
    public void showBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registerNewBanner(tmpListener);
                    bannerHandler.createFixedBanner(tmpListener);
                    bannerHandler.showBannerCached(tmpListener.getBannerID(), tmpListener.getFixedPos(), tmpListener.getOffsetX(), tmpListener.getOffsetY());
                } catch (Exception ex) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error error) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread rather than the UI thread and answers false when there is no
     * handler.
     */
    public boolean isBannerAdAvailable(final String apID) {
        return bannerHandler != null ? bannerHandler.isBannerAvailable(apID) : false;
    }

    public void hideBannerAd(final String apID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerHandler != null) {
                    bannerHandler.hideBanner(apID);
                }
            }
        });
    }

    /**
     * Native failures are reported through onRequestFinish with a NoxEvent carrying code -1 and a
     * null ad, not through an error callback.
     */
    public void loadNative(final NoxAdNativeListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAdHandler.registerNewNative(tmpListener);
                    nativeAdHandler.createNativeView(tmpListener);
                    nativeAdHandler.loadNative(tmpListener);
                } catch (Exception ex) {
                    if (tmpListener != null) {
                        tmpListener.onRequestFinish(getFailedEvent(-1,"plugin exception"),null);
                    }
                } catch (Error error) {
                    if (tmpListener != null) {
                        tmpListener.onRequestFinish(getFailedEvent(-1,"plugin error"),null);
                    }
                }
            }
        });
    }

    private NoxEvent getFailedEvent(int code,String message){
        NoxEvent event = new NoxEvent();
        event.setCode(code);
        event.setMessage(message);

        return event;
    }

    /**
     * Errors while showing are reported as onTemplateError(-1, ...), unlike loadNative, which
     * reports through onRequestFinish.
     */
    public void showNative(final NoxAdNativeListener tmpNative, final AiadNative tmpData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAdHandler.showNative(tmpNative, tmpData);
                } catch (Exception ex) {
                    if (tmpNative != null) {
                        tmpNative.onTemplateError(-1, "plugin exception");
                    }
                } catch (Error error) {
                    if (tmpNative != null) {
                        tmpNative.onTemplateError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Unlike the other native calls, no exception is caught here.
     */
    public void hideNative(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAdHandler.hideNative(id);
            }
        });
    }

    /**
     * Posts twice: first to this activity's UI thread, then to the UI thread of the activity Unity
     * reports as current. That activity is read again when init runs and is what the SDK receives.
     */
    public void init(final String token, final String appKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Telnono.getInstance().init(TelnonoSDKUnityPlugin.getCurrentActivity(), token, appKey);
                    }
                });
            }
        });
    }

    /**
     * Reads all three fields on every call, so the SDK always gets the full set rather than only
     * the value just changed.
     */
    private void updateOptions() {
        TelnonoOptions options = new TelnonoOptions.Builder().setDebug(debug).setTestMode(isTest).setMuted(isMuted).build();
        Telnono.getInstance().setTelnonoOptions(options);
    }

    /**
     * The pid and listener pass straight to the SDK; the call only moves to the UI thread.
     */
    public void waitAdCacheForSuccess(final String pid, final NoxOnWaitListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Telnono.getInstance().waitAdCacheForSuccess(pid, listener);
            }
        });
    }

    public void removeWaitAdCacheListener(final String pid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Telnono.getInstance().removeWaitAdCacheListener(pid);
            }
        });
    }

    /**
     * JSON keys that initIAP looks up; each value is a comma-separated list of product ids.
     */
    private static final String IAP_KEY_CONSUME = "IAP_KEY_CONSUME";
    private static final String IAP_KEY_NONCONSUME = "IAP_KEY_NONCONSUME";
    private static final String IAP_KEY_SUBSCRIPTION = "IAP_KEY_SUBSCRIPTION";

    /**
     * Builds IAP options from a JSON object of comma-separated id lists. For example,
     * {"IAP_KEY_CONSUME":"a,b","IAP_KEY_SUBSCRIPTION":"s"} gives consumable ids [a, b] and
     * subscription id [s], and leaves the non-consumable ids unset. Other keys are collected into
     * the map but never read. Text that is not valid JSON is logged and the method returns without
     * calling initListener.
     */
    public void initIAP(final String publicKey, String idsJsonData, final OnIAPInitListener initListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                List<String> consumeIds = null;
                List<String> nonConsumeIds = null;
                List<String> subscribeIds = null;

                Map<String, Object> idMap = null;
                try {
                    json = new JSONObject(idsJsonData);
                    idMap = new HashMap<String, Object>();
                    Iterator<String> keys = json.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString turns a value that is not a string into text, so
                        // {"IAP_KEY_CONSUME":7} gives the one id "7".
                        idMap.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    PluginUtils.e("NoxKit", "Cannot parse json string:" + idsJsonData);
                    return;
                }

                Object consumeObj = idMap.get(IAP_KEY_CONSUME);
                Object nonConsumeObj = idMap.get(IAP_KEY_NONCONSUME);
                Object subscriptionObj = idMap.get(IAP_KEY_SUBSCRIPTION);

                if (consumeObj != null) {
                    // split(",") does not trim, so "a, b" yields "a" and " b". An empty string
                    // yields a one-element list holding an empty id. Arrays.asList returns a
                    // fixed-size list.
                    consumeIds = Arrays.asList(consumeObj.toString().split(","));
                }

                if (nonConsumeObj != null) {
                    nonConsumeIds = Arrays.asList(nonConsumeObj.toString().split(","));
                }

                if (subscriptionObj != null) {
                    subscribeIds = Arrays.asList(subscriptionObj.toString().split(","));
                }

                PluginUtils.e(TAG, "InitIAP");
                IAPOptions.Builder builder = new IAPOptions.Builder().setPublicKey(publicKey);
                // A builder setter is called only for keys present in the JSON, so absent
                // categories keep whatever the builder defaults to.
                if (consumeObj != null) {
                    builder.setConsumeProductIds(consumeIds);
                }

                if (nonConsumeObj != null) {
                    builder.setNonConsumeProductIds(nonConsumeIds);
                }

                if (subscriptionObj != null) {
                    builder.setSubscribeProductIds(subscribeIds);
                }

                IAPOptions iapOptions = builder.build();

                // The SDK receives UnityPlayer.currentActivity read directly, not this activity.
                // Its callbacks are forwarded one-to-one to initListener.
                TelnoNoIAP.getInstance().init(UnityPlayer.currentActivity, iapOptions, new OnIAPInitListener() {
                    @Override
                    public void onInitSuccess() {
                        initListener.onInitSuccess();
                    }

                    @Override
                    public void onInitFailed(int code, String message) {
                        initListener.onInitFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * Registers once per call; code 0 only picks which log line is written, and the listener
     * always receives the same code, message and details, converted to an array for the Unity
     * side.
     */
    public void registerPurchasesUpdateListenner(final NoxIAPPurchaseUpdateListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelnoNoIAP.getInstance().registerPurchasesUpdateListener(new OnIAPPurchasesUpdateListener() {
                    @Override
                    public void onUpdated(int code, String message, List<PurchasesDetail> purchasesDetails) {
                        if (code == 0) {
                            PluginUtils.e(TAG, "onConsumeSuccess:" + purchasesDetails);
                        } else {
                            PluginUtils.e(TAG, "onConsumeFailed. code:" + code + " message:" + message + " details:" + purchasesDetails);
                        }

                        // The array is sized to the list, so toArray fills and returns this array
                        // rather than allocating another.
                        PurchasesDetail[] array = new PurchasesDetail[purchasesDetails.size()];
                        listener.onUpdated(code, message, purchasesDetails.toArray(array));
                    }
                });
            }
        });
    }

    /**
     * Forwards success as an array of product details and failure as the SDK's code and message,
     * logging both.
     */
    public void queryProductDetails(final NoxQueryProductDetailsListener queryListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelnoNoIAP.getInstance().queryProductDetails(new OnIAPProductDetailsQueryListener() {
                    @Override
                    public void onQueryDetailsSuccess(List<ProductDetail> productList) {
                        PluginUtils.e(TAG, "onQueryDetailsSuccess. productlist:" + productList);

                        ProductDetail[] array = new ProductDetail[productList.size()];
                        queryListener.onQueryDetailsSuccess(productList.toArray(array));
                    }

                    @Override
                    public void onQueryDetailsFailed(int code, String message) {
                        PluginUtils.e(TAG, "onQueryDetailsFailed. code:" + code + " message:" + message);

                        queryListener.onQueryDetailsFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * Same shape as queryProductDetails: the purchase list is converted to an array for success,
     * and failures pass their code and message through.
     */
    public void queryPurchase(final NoxQueryPurchaseListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelnoNoIAP.getInstance().queryPurchase(new OnIAPPurchasesQueryListener() {
                    @Override
                    public void onPurchasesQuerySuccess(List<PurchasesDetail> purchaseList) {
                        PluginUtils.e(TAG, "onQueryPurchasesSuccess. productlist:" + purchaseList);

                        PurchasesDetail[] array = new PurchasesDetail[purchaseList.size()];
                        listener.onQuerySuccess(purchaseList.toArray(array));
                    }

                    @Override
                    public void onPurchasesQueryFailed(int code, String message) {
                        PluginUtils.e(TAG, "onQueryPurchasesFailed. code:" + code + " message:" + message);

                        listener.onQueryFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * Passes this activity, not the Unity current activity, as the context for the consume flow.
     */
    public void startConsume(final String productId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelnoNoIAP.getInstance().startConsume(TelnonoSDKUnityPlugin.this, productId);
            }
        });
    }

    /**
     * Queries the SDK synchronously on the calling thread, with no UI-thread hop.
     */
    public boolean isSupportSubscription() {
        return TelnoNoIAP.getInstance().isSupportSubscription();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, so Unity's own result handling happens before the kit sees
        // the result.
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the kit's login handling
        TelnonoKit.getInstance().onActivityLoginResult(requestCode, resultCode, data);
    }
}
