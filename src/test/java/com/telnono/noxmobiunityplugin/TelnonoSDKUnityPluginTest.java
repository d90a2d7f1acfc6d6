/*
 * Robolectric tests that build the plugin activity, call its public methods as Unity's C# side
 * would, and check the callbacks against exact expected lists. Each listener is a UnityProxy that
 * appends every callback, as "name(args)", to the shared heard list. Each test gets its own
 * StubServer and activity from setUp. Ad tests first call init, or use their own app key, so
 * placement config is fetched before anything is loaded. waitFor polls until the asynchronous SDK
 * work lands. heard() then drains the main looper and hands back, then clears, what arrived since
 * the last drain.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talvirio.sdk.ads.AdTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.suite.TelnonoTestSuite;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.iap.TelnoNoIAPTest;
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener;
import com.talvirio.sdk.mediation.AdCacheHelper;
import com.talvirio.sdk.mediation.MediationManager;
import com.talvirio.stub.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The plugin's jobs, called on the Unity activity as Unity calls them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TelnonoSDKUnityPluginTest {
    /**
     * Every listener of a test appends here. It is read through heard(), which empties it, so each
     * assertion sees only the callbacks since the previous drain; reading the field directly, as
     * the waitFor conditions do, leaves it as is.
     */
    private final List<String> heard = new ArrayList<>();
    private StubServer server;
    private TelnonoSDKUnityPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // remote config as on a fresh install: no offline ad or bid stands in for the networks' ads
        FirebaseRemoteConfig.getInstance().reset();
        // The server is started before the activity is built, and a new one is made for each test.
        server = StubServer.start();
        plugin = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class).setup().get();
        // Points UnityPlayer.currentActivity at the built plugin, the activity Unity's player
        // would otherwise supply.
        UnityPlayer.currentActivity = plugin;
    }

    @After
    public void tearDown() {
        // Stops this test's server; the next test's setUp starts another.
        server.stop();
    }

    /**
     * Waiting for the pid_banner config to be available shows that the config fetch for
     * test_app_key has finished, so a load by placement id that follows finds its config.
     */
    private void init() {
        plugin.init("token-1", "test_app_key");
        waitFor(() -> CacheConfigManager.getInstance().isPlacementAvailable("pid_banner"));
    }

    private List<String> heard() {
        // Idling the main looper first runs callbacks already posted to the main thread, so they
        // are in the copy; clearing afterwards keeps them out of the next call's result.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(heard);
        heard.clear();
        return copy;
    }

    /**
     * The default getters come first and the extra pairs after them. UnityProxy.of puts the pairs
     * into a map in order, so a later pair with the same name replaces the default:
     * banner("getBannerID", "pid_banner") answers pid_banner, and every other getter keeps its
     * default.
     */
    private NoxAdBannerListener banner(Object... more) {
        List<Object> getters = new ArrayList<>(Arrays.asList("getBannerID", "pid_max_banner", "getPoX", 10, "getPoY", 20,
                "getFixedPos", 1, "getOffsetX", 3, "getOffsetY", 8, "getWidth", 320, "getHeight", 50));
        getters.addAll(Arrays.asList(more));
        return UnityProxy.of(NoxAdBannerListener.class, heard::add, getters.toArray());
    }

    /**
     * Same override rule as banner(): the extra name/value pairs replace the defaults they share a
     * name with.
     */
    private NoxAdNativeListener nativeAd(Object... more) {
        List<Object> getters = new ArrayList<>(Arrays.asList("getNativeID", "pid_native", "getPoX", 0, "getPoY", 100,
                "getWidth", 300, "getHeight", 250));
        getters.addAll(Arrays.asList(more));
        return UnityProxy.of(NoxAdNativeListener.class, heard::add, getters.toArray());
    }

    // the view of the type placed last on the activity
    static <V> V placed(Activity activity, Class<V> type) {
        // Package-private and static so UnityStart can use it too.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Scanning from the last child down returns the most recently added view of the type; null
        // means none is placed, which the banner test relies on after hiding.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    private FrameLayout.LayoutParams bannerPlace() {
        // Assumes a banner view is placed; with none, placed returns null and this throws.
        return (FrameLayout.LayoutParams) placed(plugin, NoxBannerView.class).getLayoutParams();
    }

    // Unity Ads has no fill for the placement; StartApp loads it and does not display it.
    @Test
    public void testModeReachesTheAdaptersAndMutedTheNetwork() {
        // A different app key, whose config has the fallback placement; the wait is on that
        // placement rather than on pid_banner as in init().
        plugin.init("token-1", "formats_app_key");
        waitFor(() -> CacheConfigManager.getInstance().isPlacementAvailable("pid_interstitial_fallback"));
        plugin.setInterstitialContext(UnityProxy.of(NoxInterstitialListener.class, heard::add));
        plugin.getInterstitialHandler().loadInterstitial("pid_interstitial_fallback");
        waitFor(() -> plugin.getInterstitialHandler().isInterstitialAvailable("pid_interstitial_fallback"));
        // The options change only after the first ad is loaded, so that load ran under the old
        // options and only the reload after the show sees the new ones.
        plugin.setDebug(false);
        plugin.setTestMode(true);
        plugin.setMuted(true);
        // the show's error loads the next ad under the new options
        plugin.getInterstitialHandler().showInterstitial("pid_interstitial_fallback");
        // Waits for both the show's callback and the reloaded ad, so the logs below were written
        // by the reload.
        waitFor(() -> !heard.isEmpty() && plugin.getInterstitialHandler().isInterstitialAvailable("pid_interstitial_fallback"));
        plugin.setTestMode(false);
        plugin.setMuted(false);
        // adapters log in test mode although the SDK's debug log is off
        assertTrue(ShadowLog.getLogsForTag("TelnonoAds").stream().anyMatch(l -> l.msg.contains("interstitial load start")));
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").stream().anyMatch(l -> l.msg.endsWith(", video muted")));
    }

    @Test
    public void debugViewListsThePlacementsWithMediationAndReadiness() {
        init();
        plugin.getInterstitialHandler().loadInterstitial("pid_interstitial");
        waitFor(() -> plugin.getInterstitialHandler().isInterstitialAvailable("pid_interstitial"));
        plugin.showDebugView();
        // showDebugView only starts an activity; Robolectric records the intent, and the test
        // builds the suite activity from it to read its list.
        Intent started = shadowOf(plugin).getNextStartedActivity();
        assertEquals(TelnonoTestSuite.class.getName(), started.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(TelnonoTestSuite.class, started).setup().get()
                .findViewById(R.id.nox_test_suite_list);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        // the placements of every app key the SDK has fetched (other tests fetch other keys)
        assertEquals(AdPlacementManager.getInstance().getPlacementIds().size(), rows.size());
        // Rows are "placement  network  readiness": pid_interstitial is ready because it was
        // loaded just above, and pid_max_banner was never loaded.
        assertTrue(rows.containsAll(Arrays.asList("pid_interstitial  Telnono  ready", "pid_max_banner  AppLovin  not ready")));
    }

    @Test
    public void bannerIsPlacedLoadedShownAndHidden() {
        init();
        plugin.loadBannerAd(banner("getBannerID", "pid_banner"));
        // loadBannerAd places the view by getPoX and getPoY: 10 and 20 become the left and top
        // margins of a top-left gravity.
        assertEquals(Gravity.TOP | Gravity.LEFT, bannerPlace().gravity);
        assertEquals(10, bannerPlace().leftMargin);
        assertEquals(20, bannerPlace().topMargin);
        // StartApp's banner is loaded into the view and shown there
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onAdImpression()"), heard());
        // The view's first child is the loaded ad; a click on it is expected to come back as
        // onAdClick.
        placed(plugin, NoxBannerView.class).getChildAt(0).performClick();
        assertEquals(Arrays.asList("onAdClick()"), heard());

        // With getFixedPos 1 the same defaults place the banner bottom-centre, and getOffsetY 8
        // becomes the bottom margin.
        plugin.loadFixedBannerAd(banner());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bannerPlace().gravity);
        assertEquals(8, bannerPlace().bottomMargin);
        plugin.loadCachedBannerAd(banner("getBannerID", "pid_nope"));
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onAdError(-1,placement config not available)"), heard());
        // The default id pid_max_banner is never loaded here, so the show that follows fails
        // without a waitFor: the error is already posted when heard() idles the looper.
        assertFalse(plugin.isBannerAdAvailable("pid_max_banner"));
        plugin.showBannerAd(banner());
        assertEquals(Arrays.asList("onAdError(-1,ad source not available)"), heard());
        // A cached load of a configured id, then a show of the same id, which reports an
        // impression.
        plugin.loadCachedBannerAd(banner("getBannerID", "pid_banner"));
        waitFor(() -> plugin.isBannerAdAvailable("pid_banner"));
        plugin.showBannerAd(banner("getBannerID", "pid_banner"));
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onAdImpression()"), heard());
        waitFor(() -> plugin.isBannerAdAvailable("pid_banner")); // the next one loads at once

        // Both ids are hidden, and the assertion that no NoxBannerView remains checks both views
        // are gone.
        plugin.hideBannerAd("pid_max_banner");
        plugin.hideBannerAd("pid_banner");
        assertNull(placed(plugin, NoxBannerView.class));
    }

    @Test
    public void nativeLoadShowAndHide() {
        init();
        plugin.loadNative(nativeAd());
        waitFor(() -> !heard.isEmpty());
        // UnityProxy prints the NoxEvent as code and message and the ad as AiadNative, and keeps
        // the ad in lastNative for the show below.
        assertEquals(Arrays.asList("onRequestFinish(0 success,AiadNative)"), heard());
        assertEquals("pid_native", UnityProxy.lastNative.getPlacementId());
        // Unity hands the ad back; the SDK's own native ad shows as HTML in the view
        plugin.showNative(nativeAd(), UnityProxy.lastNative);
        // The view's first child is a WebView. The test drives its client by hand: a finished page
        // gives the impression, and following the landing URL gives the click.
        WebView web = (WebView) placed(plugin, NoxNativeView.class).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url("files/landing.html"));
        assertEquals(Arrays.asList("onTemplateImpression()", "onTemplateClick()"), heard());
        // The impression also reaches the server as a tracking request naming the ad.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("event=impression&ad=dsp-native-1")));
        waitFor(() -> MediationManager.getInstance().isReady("pid_native")); // the next one loads at once
        // A null ad fails with an error callback rather than an exception.
        plugin.showNative(nativeAd(), null);
        assertEquals(Arrays.asList("onTemplateError(-1,no native ad to show)"), heard());
        ViewGroup content = plugin.findViewById(android.R.id.content);
        // Counting the children before the hide checks that it removes exactly one view.
        int views = content.getChildCount();
        plugin.hideNative("pid_native");
        assertEquals(views - 1, content.getChildCount());
    }

    @Test
    public void listenerExceptionsAreReportedAsCodeMinusOne() {
        RuntimeException broken = new IllegalStateException("unity side");
        // No init here: each listener throws from one getter. Each call is expected to report the
        // failure to that listener's own error method with code -1, and load and show use
        // different getters. For loadNative it is onRequestFinish with a null ad. The list order
        // follows the call order.
        plugin.loadBannerAd(banner("getPoX", broken));
        plugin.loadFixedBannerAd(banner("getFixedPos", broken));
        plugin.loadCachedBannerAd(banner("getWidth", broken));
        plugin.showBannerAd(banner("getOffsetY", broken));
        plugin.loadNative(nativeAd("getWidth", broken));
        plugin.showNative(nativeAd("getNativeID", broken), null);
        assertEquals(Arrays.asList("onAdError(-1,plugin exception)", "onAdError(-1,plugin exception)",
                "onAdError(-1,plugin exception)", "onAdError(-1,plugin exception)",
                "onRequestFinish(-1 plugin exception,null)", "onTemplateError(-1,plugin exception)"), heard());
    }

    @Test
    public void interstitialAndRewardedHandlersLoadShowAndAnswerAvailability() {
        init();
        plugin.setInterstitialContext(UnityProxy.of(NoxInterstitialListener.class, heard::add));
        plugin.setRewardVideoContext(UnityProxy.of(NoxRewardVideoAdListener.class, heard::add));
        // An unconfigured id is loaded first. Its failure, the only expected callback, comes back
        // through startFailed, while the two configured placements load.
        plugin.getInterstitialHandler().loadInterstitial("pid_nope");
        plugin.getInterstitialHandler().loadInterstitial("pid_interstitial");
        plugin.getRewardVideoHandler().loadRewardVideo("pid_rewarded");
        // Waits until both placements are ready and the failure has arrived.
        waitFor(() -> plugin.getInterstitialHandler().isInterstitialAvailable("pid_interstitial")
                && plugin.getRewardVideoHandler().isRewardVideoAvailable("pid_rewarded") && !heard.isEmpty());
        assertEquals(Arrays.asList("startFailed(-1,placement config not available)"), heard());
        // Unity Ads' ads play their show callbacks through to Unity's listeners
        plugin.getInterstitialHandler().showInterstitial("pid_interstitial");
        waitFor(() -> heard.contains("onInterstitialClose()"));
        assertEquals(Arrays.asList("onInterstitialImpression()", "onInterstitialClick()", "onInterstitialClose()"), heard());
        waitFor(() -> plugin.getInterstitialHandler().isInterstitialAvailable("pid_interstitial")); // loaded again
        plugin.getRewardVideoHandler().showRewardVideo("pid_rewarded");
        waitFor(() -> heard.contains("onRewardedVideoClose()"));
        assertEquals(Arrays.asList("onRewardedVideoStart()", "onRewardedVideoClick()", "onRewardedVideoFinish()",
                "onRewardedVideoRewarded(0)", "onRewardedVideoClose()"), heard());
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /sdk/reward/callback") && r.contains("pid_rewarded")));
        waitFor(() -> plugin.getRewardVideoHandler().isRewardVideoAvailable("pid_rewarded"));
        // pid_max_interstitial was never loaded here, and pid_banner is a banner placement, so
        // each show fails at once with its own message.
        plugin.getInterstitialHandler().showInterstitial("pid_max_interstitial");
        plugin.getRewardVideoHandler().showRewardVideo("pid_banner");
        assertEquals(Arrays.asList("onInterstitialError(-1,ad source not available)",
                "onRewardedVideoError(-1,ad type is wrong,check your placement id!)"), heard());
    }

    @Test
    public void waitForCacheFiresUntilRemoved() {
        init();
        // The handler's load caches the pid's ad and fires the wait. An ad that other tests left
        // cached fires a new wait at once too (each cached ad fires it): one or two fires.
        plugin.waitAdCacheForSuccess("pid_interstitial", UnityProxy.of(NoxOnWaitListener.class, heard::add));
        plugin.getInterstitialHandler().loadInterstitial("pid_interstitial");
        waitFor(() -> plugin.getInterstitialHandler().isInterstitialAvailable("pid_interstitial") && !heard.isEmpty());
        assertEquals(Collections.singleton("onAdCacheSuccess(pid_interstitial)"), new HashSet<>(heard()));
        plugin.removeWaitAdCacheListener("pid_interstitial");
        // A cache update sent by hand after the removal must reach no listener.
        AdCacheHelper.getInstance().onCacheUpdated("pid_interstitial");
        assertEquals(0, heard().size());
    }

    @Test
    public void iapJobsThroughThePlugin() throws Exception {
        // Resets the IAP singletons so an init from another test in the same process does not
        // carry over.
        TelnoNoIAPTest.resetSingletons();
        OnIAPInitListener init = UnityProxy.of(OnIAPInitListener.class, heard::add);
        // Maps each product kind to its product id; the query below is expected to list coins_100
        // and vip_monthly.
        plugin.initIAP("key", "{\"IAP_KEY_CONSUME\":\"coins_100\",\"IAP_KEY_NONCONSUME\":\"remove_ads\""
                + ",\"IAP_KEY_SUBSCRIPTION\":\"vip_monthly\"}", init);
        plugin.registerPurchasesUpdateListenner(UnityProxy.of(NoxIAPPurchaseUpdateListener.class, heard::add));
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onInitSuccess()"), heard());
        // A second init with malformed JSON is expected to call the listener neither way.
        plugin.initIAP("key", "{not json", init);
        assertEquals(0, heard().size());

        plugin.queryProductDetails(UnityProxy.of(NoxQueryProductDetailsListener.class, heard::add));
        plugin.queryPurchase(UnityProxy.of(NoxQueryPurchaseListener.class, heard::add));
        // The two queries answer in no fixed order, so the checks below look for each answer in
        // the list rather than at a position.
        waitFor(() -> heard.size() == 2);
        List<String> answers = heard();
        assertTrue(answers.contains("onQuerySuccess([])"));
        assertTrue(answers.toString().contains("productId:coins_100") && answers.toString().contains("productId:vip_monthly"));
        plugin.startConsume("coins_100");
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onUpdated(6,user canceled,[])"), heard());
        assertTrue(plugin.isSupportSubscription());
        // A null public key fails at once, with no waitFor.
        plugin.initIAP(null, "{}", init);
        assertEquals(Arrays.asList("onInitFailed(5,publicKey must not be null)"), heard());
    }

    @Test
    public void activityResultReachesTheKitsLogin() {
        NoxKit.getInstance().registerFacebookCallback(UnityProxy.of(LoginListener.class, heard::add));
        NoxKit.getInstance().facebookLogin();
        // facebookLogin starts an activity for result. The test hands that activity a RESULT_OK
        // answer with a token and a user id, delivered to the plugin activity, and the kit's login
        // is expected to take it from there.
        shadowOf(plugin).receiveResult(shadowOf(plugin).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok").putExtra(LoginManager.EXTRA_USER_ID, "u7"));
        assertEquals(Arrays.asList("onSuccess()"), heard());
        assertEquals("u7", NoxKit.getInstance().getFBUserID());
        assertTrue(NoxKit.getInstance().facebookIsLogin());
        NoxKit.getInstance().facebookLogout();
        assertEquals(Arrays.asList("onLogOut()"), heard());
        assertFalse(NoxKit.getInstance().facebookIsLogin());
    }
}
