package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.talvirio.sdk.R;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.suite.TelnonoTestSuite;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.iap.TelnoNoIAP;
import com.talvirio.sdk.iap.proxy.IAPManager;
import com.talvirio.sdk.iap.proxy.db.IAPDbHelper;
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener;
import com.talvirio.stub.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The plugin's jobs, called on the Unity activity as Unity calls them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TelnonoSDKUnityPluginTest {
    private final List<String> heard = new ArrayList<>();
    private StubServer server;
    private TelnonoSDKUnityPlugin plugin;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        plugin = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class).setup().get();
        UnityPlayer.currentActivity = plugin;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() {
        plugin.init("token-1", "test_app_key");
        waitFor(() -> CacheConfigManager.getInstance().isPlacementAvailable("pid_banner"));
    }

    private List<String> heard() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(heard);
        heard.clear();
        return copy;
    }

    private NoxAdBannerListener banner(Object... more) {
        List<Object> getters = new ArrayList<>(Arrays.asList("getBannerID", "pid_max_banner", "getPoX", 10, "getPoY", 20,
                "getFixedPos", 1, "getOffsetX", 3, "getOffsetY", 8, "getWidth", 320, "getHeight", 50));
        getters.addAll(Arrays.asList(more));
        return UnityProxy.of(NoxAdBannerListener.class, heard::add, getters.toArray());
    }

    private NoxAdNativeListener nativeAd(Object... more) {
        List<Object> getters = new ArrayList<>(Arrays.asList("getNativeID", "pid_native", "getPoX", 0, "getPoY", 100,
                "getWidth", 300, "getHeight", 250));
        getters.addAll(Arrays.asList(more));
        return UnityProxy.of(NoxAdNativeListener.class, heard::add, getters.toArray());
    }

    // the banner view placed last
    private NoxBannerView bannerView() {
        ViewGroup content = plugin.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof NoxBannerView) {
                return (NoxBannerView) content.getChildAt(i);
            }
        }
        return null;
    }

    private FrameLayout.LayoutParams bannerPlace() {
        return (FrameLayout.LayoutParams) bannerView().getLayoutParams();
    }

    @Test
    public void initAndOptionsReachTheSdk() {
        init();
        plugin.setDebug(true);
        plugin.setTestMode(true);
        plugin.setMuted(true);
        assertTrue(Telnono.getInstance().getTelnonoOptions().isDebug());
        assertTrue(Telnono.getInstance().getTelnonoOptions().isTestMode());
        assertTrue(Telnono.getInstance().getTelnonoOptions().isMuted());
        plugin.setMuted(false);
        assertFalse(Telnono.getInstance().getTelnonoOptions().isMuted());
        assertTrue(Telnono.getInstance().getTelnonoOptions().isDebug());
    }

    @Test
    public void debugViewListsThePlacementsWithMediationAndReadiness() {
        init();
        plugin.showDebugView();
        Intent started = shadowOf(plugin).getNextStartedActivity();
        assertEquals(TelnonoTestSuite.class.getName(), started.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(TelnonoTestSuite.class, started).setup().get()
                .findViewById(R.id.nox_test_suite_list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("pid_max_banner  AppLovin  not ready", list.getAdapter().getItem(4));
    }

    @Test
    public void bannerIsPlacedLoadedShownAndHidden() {
        init();
        plugin.loadBannerAd(banner("getBannerID", "pid_banner"));
        assertEquals(Gravity.TOP | Gravity.LEFT, bannerPlace().gravity);
        assertEquals(10, bannerPlace().leftMargin);
        assertEquals(20, bannerPlace().topMargin);
        // a bid for the placement is cached: the banner shows what its mediation holds (no
        // network adapter is installed yet, and DSP bidding is off in the remote config)
        BiddingManager.getInstance().requestPrebid("pid_banner", null, 1);
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onAdError(-1,ad source not available)"), heard());

        plugin.loadFixedBannerAd(banner());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bannerPlace().gravity);
        assertEquals(8, bannerPlace().bottomMargin);
        plugin.loadCachedBannerAd(banner("getBannerID", "pid_nope"));
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onAdError(-1,placement config not available)"), heard());
        assertFalse(plugin.isBannerAdAvailable("pid_max_banner"));
        plugin.showBannerAd(banner());
        assertEquals(Arrays.asList("onAdError(-1,ad source not available)"), heard());

        plugin.hideBannerAd("pid_max_banner");
        plugin.hideBannerAd("pid_banner");
        assertNull(bannerView());
    }

    @Test
    public void nativeLoadShowAndHide() {
        init();
        plugin.loadNative(nativeAd());
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onRequestFinish(-1 no adapter for the placement's ad units,null)"), heard());
        plugin.showNative(nativeAd(), null);
        assertEquals(Arrays.asList("onTemplateError(-1,no native ad to show)"), heard());
        ViewGroup content = plugin.findViewById(android.R.id.content);
        int views = content.getChildCount();
        plugin.hideNative("pid_native");
        assertEquals(views - 1, content.getChildCount());
    }

    @Test
    public void listenerExceptionsAreReportedAsCodeMinusOne() {
        RuntimeException broken = new IllegalStateException("unity side");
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
        plugin.getInterstitialHandler().loadInterstitial("pid_nope");
        plugin.getRewardVideoHandler().loadRewardVideo("pid_rewarded");
        waitFor(() -> heard.size() == 2);
        assertTrue(heard().containsAll(Arrays.asList("startFailed(-1,placement config not available)",
                "startFailed(-1,no adapter for the placement's ad units)")));
        assertFalse(plugin.getInterstitialHandler().isInterstitialAvailable("pid_interstitial"));
        assertFalse(plugin.getRewardVideoHandler().isRewardVideoAvailable("pid_rewarded"));
        plugin.getInterstitialHandler().showInterstitial("pid_interstitial");
        plugin.getRewardVideoHandler().showRewardVideo("pid_banner");
        assertEquals(Arrays.asList("onInterstitialError(-1,ad source not available)",
                "onRewardedVideoError(-1,ad type is wrong,check your placement id!)"), heard());
    }

    @Test
    public void waitForCacheFiresUntilRemoved() {
        init();
        plugin.waitAdCacheForSuccess("pid_interstitial", UnityProxy.of(NoxOnWaitListener.class, heard::add));
        BiddingManager.getInstance().requestPrebid("pid_interstitial", null, 1);
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onAdCacheSuccess(pid_interstitial)"), heard());
        plugin.removeWaitAdCacheListener("pid_interstitial");
        com.talvirio.sdk.mediation.AdCacheHelper.getInstance().onCacheUpdated("pid_interstitial");
        assertEquals(0, heard().size());
    }

    @Test
    public void iapJobsThroughThePlugin() throws Exception {
        // the IAP singletons outlive other tests in Robolectric's sandbox: start afresh
        for (Class<?> owner : new Class<?>[] {TelnoNoIAP.class, IAPManager.class, IAPDbHelper.class}) {
            for (Field field : owner.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == owner) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        OnIAPInitListener init = UnityProxy.of(OnIAPInitListener.class, heard::add);
        plugin.initIAP("key", "{\"IAP_KEY_CONSUME\":\"coins_100\",\"IAP_KEY_NONCONSUME\":\"remove_ads\""
                + ",\"IAP_KEY_SUBSCRIPTION\":\"vip_monthly\"}", init);
        plugin.registerPurchasesUpdateListenner(UnityProxy.of(NoxIAPPurchaseUpdateListener.class, heard::add));
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onInitSuccess()"), heard());
        plugin.initIAP("key", "{not json", init);
        assertEquals(0, heard().size());

        plugin.queryProductDetails(UnityProxy.of(NoxQueryProductDetailsListener.class, heard::add));
        plugin.queryPurchase(UnityProxy.of(NoxQueryPurchaseListener.class, heard::add));
        waitFor(() -> heard.size() == 2);
        List<String> answers = heard();
        assertTrue(answers.contains("onQuerySuccess([])"));
        assertTrue(answers.toString().contains("productId:coins_100") && answers.toString().contains("productId:vip_monthly"));
        plugin.startConsume("coins_100");
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("onUpdated(6,user canceled,[])"), heard());
        assertTrue(plugin.isSupportSubscription());
    }

    @Test
    public void activityResultReachesTheKitsLogin() {
        NoxKit.getInstance().registerFacebookCallback(UnityProxy.of(LoginListener.class, heard::add));
        NoxKit.getInstance().facebookLogin();
        shadowOf(plugin).receiveResult(shadowOf(plugin).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok").putExtra(LoginManager.EXTRA_USER_ID, "u7"));
        assertEquals(Arrays.asList("onSuccess()"), heard());
        assertEquals("u7", NoxKit.getInstance().getFBUserID());
    }

    // Network answers come on okhttp's threads and are posted to the main looper.
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
