/*
 * Runs the app under Robolectric as Unity would and prints what happens instead of asserting. It
 * brings up the launcher activity named in the manifest and points UnityPlayer at it. It then
 * walks the ad, promo, IAP and kit steps in that order, each on state the earlier ones left. Every
 * call is printed with "->" and every callback with "  <-". Inputs come from unity.* system
 * properties with defaults, and settle() pumps the main looper between steps so asynchronous
 * answers arrive before the next call.
 */
package com.telnono.noxmobiunityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener;
import com.talvirio.sdk.iap.proxy.server.ServerParams;
import com.talvirio.stub.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.Consumer;

/**
 * The start: Unity's part, played under Robolectric. The manifest's application and launcher
 * activity come up, the SDK's servers are the stand-in, and the plugin's public methods are called
 * as the C# side calls them, with listeners that print what comes back. Not a test (left out of
 * the default run); see README "The start" for the command and its -D inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {
    /**
     * The sink for every listener of the run: each callback line is printed at once, indented
     * under the call that caused it.
     */
    private static final Consumer<String> PRINT = line -> System.out.println("  <- " + line);

    private static String in(String name, String value) {
        // The property name is "unity." plus the name, so -Dunity.appKey=... replaces
        // test_app_key, and an unset property gives the default.
        return System.getProperty("unity." + name, value);
    }

    private static void call(String what) {
        System.out.println("-> " + what);
    }

    /** Runs the main looper for a while, so network answers and posted callbacks arrive. */
    private static void settle() throws InterruptedException {
        // With the default settleMs of 1500, the loop runs 1500 / 20 = 75 rounds, each idling the
        // main looper and sleeping 20 ms, about 1.5 s in all. Integer division makes any value
        // under 20 give no rounds, and a non-numeric value throws NumberFormatException.
        for (int i = 0; i < Integer.parseInt(in("settleMs", "1500")) / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void play() throws Exception {
        StubServer server = StubServer.start();
        // The order query URL is pointed at the server, before any IAP call uses it.
        ServerParams.INSTANCE.setURL_ORDER_QUERY(server.url("ws/iap/android/order"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", launcher " + launch.getComponent().getClassName());
        // The launcher class is loaded by the name in the launch intent, so whatever activity the
        // manifest declares is the one built.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        UnityPlayer.currentActivity = activity;
        // The plugin is taken from getInstance, not from the built activity. The ad steps below
        // use it as the activity that views are placed on.
        TelnonoSDKUnityPlugin plugin = TelnonoSDKUnityPlugin.getInstance();
        try {
            ads(plugin, server);
            promo(plugin, server);
            iap(plugin);
            kit(plugin, activity);
        } finally {
            server.stop();
        }
    }

    private void ads(TelnonoSDKUnityPlugin plugin, StubServer server) throws Exception {
        String interstitial = in("interstitial", "pid_interstitial");
        String rewarded = in("rewarded", "pid_rewarded");
        String banner = in("banner", "pid_banner");
        String nativeId = in("native", "pid_native");
        call("init, setDebug, setTestMode, setMuted");
        // Debug, test mode and mute are set right after init, so every load below runs under them.
        plugin.init(in("token", "token-1"), in("appKey", "test_app_key"));
        plugin.setDebug(true);
        plugin.setTestMode(true);
        plugin.setMuted(Boolean.parseBoolean(in("muted", "true")));
        settle();
        call("waitAdCacheForSuccess " + interstitial);
        // Registered before the load so the interstitial's cache success is printed. It is removed
        // once the show is done.
        plugin.waitAdCacheForSuccess(interstitial, UnityProxy.of(NoxOnWaitListener.class, PRINT));

        call("interstitial " + interstitial + ": setInterstitialContext, load");
        plugin.setInterstitialContext(UnityProxy.of(NoxInterstitialListener.class, PRINT));
        plugin.getInterstitialHandler().loadInterstitial(interstitial);
        settle();
        call("isInterstitialAvailable: " + plugin.getInterstitialHandler().isInterstitialAvailable(interstitial) + ", show");
        plugin.getInterstitialHandler().showInterstitial(interstitial);
        settle();
        plugin.removeWaitAdCacheListener(interstitial);

        call("rewarded " + rewarded + ": setRewardVideoContext, load");
        plugin.setRewardVideoContext(UnityProxy.of(NoxRewardVideoAdListener.class, PRINT));
        plugin.getRewardVideoHandler().loadRewardVideo(rewarded);
        settle();
        call("isRewardVideoAvailable: " + plugin.getRewardVideoHandler().isRewardVideoAvailable(rewarded) + ", show");
        plugin.getRewardVideoHandler().showRewardVideo(rewarded);
        settle();

        // One listener serves every banner call below, so the top-left and fixed-bottom placements
        // both read these getters.
        NoxAdBannerListener bannerListener = UnityProxy.of(NoxAdBannerListener.class, PRINT, "getBannerID", banner,
                "getPoX", 10, "getPoY", 20, "getFixedPos", 1, "getOffsetX", 0, "getOffsetY", 8, "getWidth", 320, "getHeight", 50);
        call("loadBannerAd " + banner + " at 10,20");
        plugin.loadBannerAd(bannerListener);
        settle();
        View bannerAd = TelnonoSDKUnityPluginTest.placed(plugin, NoxBannerView.class).getChildAt(0);
        // The tap is skipped when the banner view has no child.
        if (bannerAd != null) {
            call("the player taps the banner");
            bannerAd.performClick();
        }
        call("loadFixedBannerAd at the bottom");
        plugin.loadFixedBannerAd(bannerListener);
        settle();
        call("loadCachedBannerAd");
        plugin.loadCachedBannerAd(bannerListener);
        settle();
        call("isBannerAdAvailable: " + plugin.isBannerAdAvailable(banner) + ", showBannerAd");
        plugin.showBannerAd(bannerListener);
        settle();
        call("hideBannerAd");
        plugin.hideBannerAd(banner);

        NoxAdNativeListener nativeListener = UnityProxy.of(NoxAdNativeListener.class, PRINT, "getNativeID", nativeId,
                "getPoX", 0, "getPoY", 100, "getWidth", 300, "getHeight", 250);
        call("loadNative " + nativeId);
        plugin.loadNative(nativeListener);
        settle();
        // UnityProxy keeps the last ad any listener received; it is null if no callback carried
        // one.
        AiadNative ad = UnityProxy.lastNative;
        call("showNative " + (ad == null ? null : ad.getPlacementId() + " \"" + ad.getTitle() + "\" " + ad.getIconUrl()));
        plugin.showNative(nativeListener, ad);
        settle();
        // the SDK's own native ad is HTML: its page finishes loading, then the player taps its link
        View shown = TelnonoSDKUnityPluginTest.placed(plugin, NoxNativeView.class).getChildAt(0);
        // Only an HTML native ad is driven by hand: its page load and its link tap. Any other view
        // is shown as is.
        if (shown instanceof WebView) {
            call("the native page has loaded; the player taps it");
            shadowOf((WebView) shown).getWebViewClient().onPageFinished((WebView) shown, "about:blank");
            shadowOf((WebView) shown).getWebViewClient().shouldOverrideUrlLoading((WebView) shown, server.url("files/landing.html"));
        }
        settle();
        call("hideNative");
        plugin.hideNative(nativeId);

        call("showDebugView");
        plugin.showDebugView();
        // showDebugView only starts an activity; the suite is built from the captured intent so
        // its rows can be printed.
        Intent suite = shadowOf(plugin).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(Class.forName(suite.getComponent().getClassName())
                .asSubclass(Activity.class), suite).setup().get().findViewById(com.talvirio.sdk.R.id.nox_test_suite_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PRINT.accept("suite: " + list.getAdapter().getItem(i));
        }
    }

    private void promo(Activity activity, StubServer server) throws Exception {
        NoxPromoAds promo = NoxPromoAds.getInstance();
        String pid = in("promo", "pid_promo");
        call("loadPromoAds " + pid);
        promo.loadPromoAds(pid, UnityProxy.of(PromoAdsLoadListener.class, PRINT));
        settle();
        PromoAd ad = promo.getPromoAd(pid);
        call("isAvailable: " + promo.isAvailable(pid) + ", getPromoAd, adInfo: " + (ad == null ? null : promo.adInfo(ad)));
        // Tracking is exercised only for an ad whose cache succeeded.
        if (ad != null && ad.isCacheSuccess()) {
            // Postbacks are counted before and after impression and click, so the printed
            // difference is what those two calls sent.
            long postbacks = postbacks(server);
            call("getUrl (the video Unity plays): " + promo.getUrl(ad) + ", adImpression, adClick");
            promo.adImpression(ad);
            promo.adClick(ad);
            settle();
            PRINT.accept("tracked: " + (postbacks(server) - postbacks) + " postbacks; opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    private static long postbacks(StubServer server) {
        // Counts the server requests that are POSTs to /sdk/postback.
        return server.requests().stream().filter(r -> r.startsWith("POST /sdk/postback")).count();
    }

    private void iap(TelnonoSDKUnityPlugin plugin) throws Exception {
        // A new 2048-bit RSA key pair is made each run. Its public key is passed Base64-encoded as
        // the IAP public key, so init gets a well-formed key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String ids = in("iapIds", "{\"IAP_KEY_CONSUME\":\"coins_100\",\"IAP_KEY_NONCONSUME\":\"remove_ads\","
                + "\"IAP_KEY_SUBSCRIPTION\":\"vip_monthly\"}");
        call("initIAP " + ids + ", registerPurchasesUpdateListenner");
        plugin.initIAP(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()), ids,
                UnityProxy.of(OnIAPInitListener.class, PRINT));
        plugin.registerPurchasesUpdateListenner(UnityProxy.of(NoxIAPPurchaseUpdateListener.class, PRINT));
        settle();
        call("queryProductDetails, queryPurchase");
        plugin.queryProductDetails(UnityProxy.of(NoxQueryProductDetailsListener.class, PRINT));
        plugin.queryPurchase(UnityProxy.of(NoxQueryPurchaseListener.class, PRINT));
        settle();
        call("startConsume " + in("product", "coins_100") + " (the billing stand-in answers unpaid)");
        // The same unity.product property names the product announced above and the one consumed.
        plugin.startConsume(in("product", "coins_100"));
        settle();
        call("isSupportSubscription: " + plugin.isSupportSubscription());
    }

    private void kit(TelnonoSDKUnityPlugin plugin, Activity activity) throws Exception {
        NoxKit kit = NoxKit.getInstance();
        call("registerRCCallback, rCFetchAndActivate");
        kit.registerRCCallback(UnityProxy.of(RCListener.class, PRINT));
        // Fetch and activate run first, and the values read below are taken after settle.
        kit.rCFetchAndActivate();
        settle();
        call("rCStringValueForKey welcome_text: " + kit.rCStringValueForKey("welcome_text")
                + ", rCNumberValueForKey max_level: " + kit.rCNumberValueForKey("max_level"));
        call("firebaseLogEvent, adjustLogEvent, setUserProperty");
        kit.firebaseLogEvent("level_up", "{\"level\":\"3\"}");
        kit.adjustLogEvent("abc123");
        kit.setUserProperty("tier", "gold");
        call("registerFacebookCallback, facebookLogin; the sign-in answers through onActivityResult");
        kit.registerFacebookCallback(UnityProxy.of(LoginListener.class, PRINT));
        kit.facebookLogin();
        // As in the plugin test, the login's activity result is answered by hand with RESULT_OK, a
        // token and the unity.fbUser id, defaulting to u42, which getFBUserID then prints.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok").putExtra(LoginManager.EXTRA_USER_ID, in("fbUser", "u42")));
        settle();
        call("getFBUserID: " + kit.getFBUserID());
    }
}
