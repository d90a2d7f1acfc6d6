/*
 * Checks MediationManager's failure and fallback paths for interstitial, rewarded, banner and
 * native placements, using the activity and waitFor inherited from AdTestSupport. Every call goes
 * through the singleton with the Events field as its listener. Cache failures are recorded as
 * "failed code msg" and show failures as "error code msg", and the tests compare those strings.
 * setUp waits until pid_interstitial's placement is loaded, and some tests call initWith to init
 * the SDK under another app key and wait for a placement from that config.
 */
package com.talvirio.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.AdTestSupport;
import com.talvirio.sdk.ads.adapters.startapp.StartAppAdapter;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationManagerTest extends AdTestSupport {

    /**
     * Serves as every listener passed below and as the list the assertions read, with entries in
     * the order the callbacks fire.
     */
    private final Events events = new Events();
    private final MediationManager mm = MediationManager.getInstance();

    @Before
    public void setUp() {
        // Placement lookups in the tests need the SDK config loaded, so each test waits until it
        // holds pid_interstitial.
        waitFor(() -> CacheConfigManager.getInstance().getPlacement("pid_interstitial") != null);
    }

    // The Unity unit has no fill, so the StartApp unit serves; StartApp then does not display it.
    @Test
    public void noFillFallsToTheNextAdapterAndNotDisplayedIsAnError() {
        initWith("formats_app_key", "pid_interstitial_fallback");
        mm.cacheInterstitial("pid_interstitial_fallback", events);
        waitFor(() -> mm.isReady("pid_interstitial_fallback"));

        mm.showInterstitial("pid_interstitial_fallback", events);
        // The show's failure comes back later, so the test waits for the first event instead of
        // asserting at once.
        waitFor(() -> !events.isEmpty());
        assertEquals("[error -1 not displayed]", events.toString());
        // The failed display leaves AppOpenAdsManager's full-screen flag cleared.
        assertFalse(AppOpenAdsManager.getInstance().isFullScreenAdShowing());
        // The placement becomes ready again after the failed show.
        waitFor(() -> mm.isReady("pid_interstitial_fallback"));
    }

    // AdMob's adapter is not in the app; Unity Ads and StartApp have no fill; no DSP bids for the
    // native placement. Each cache call is told once, and the interstitial's retry tells nobody.
    @Test
    public void aLoadThatNothingFillsIsToldOnce() {
        initWith("formats_app_key", "pid_native_nobid");
        mm.cacheInterstitial("pid_admob_interstitial", events);
        mm.cacheRewardedVideo("pid_admob_rewarded", events);
        mm.cacheRewardedVideo("pid_rewarded_idle", events);
        mm.cacheBanner(0, size(320, 50), "pid_banner_nofill", events);
        mm.cacheNative(size(320, 250), "pid_native_nobid", 1, events);
        // The five callbacks can arrive in any order, so the results are sorted before being
        // compared.
        waitFor(() -> events.size() == 5);
        List<String> told = new ArrayList<>(events);
        Collections.sort(told);
        assertEquals("[failed -1 no ad unit of the placement has an ad, failed -1 no ad unit of the placement has an ad, "
                + "failed -3 not support branch, failed -3 not support branch, failed 2 bid fail]", told.toString());

        // 3 s of looper time lets the interstitial's retry run. The wait then polls the recorded
        // analytics events for a third_mediation_request on pid_admob_interstitial with
        // health_monitor "true".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> FirebaseAnalytics.getInstance(null).events.stream().anyMatch(e -> "third_mediation_request".equals(e.first)
                && "pid_admob_interstitial".equals(e.second.getString("pid")) && "true".equals(e.second.getString("health_monitor"))));
        shadowOf(Looper.getMainLooper()).idle();
        // The retry reaches no listener: the count is still five.
        assertEquals(5, events.size());
        assertFalse(mm.isReady("pid_admob_interstitial"));
        // Nothing filled, so both shows fail with "ad source not available"; subList(5, 7) checks
        // only these two new entries.
        mm.showInterstitial("pid_admob_interstitial", events);
        mm.showRewardedVideo("pid_admob_rewarded", events);
        assertEquals("[error -1 ad source not available, error -1 ad source not available]", events.subList(5, 7).toString());
    }

    @Test
    public void fullScreenErrorPaths() {
        // Every call fails before returning, so the events follow call order. Unknown pid gives
        // "placement not available", a placement of the wrong format gives the wrong-type message,
        // an empty pid gives "no placement", and a loaded rewarded placement with nothing cached
        // gives "ad source not available".
        mm.cacheInterstitial("no_such_pid", events);
        mm.showRewardedVideo("no_such_pid", events);
        mm.cacheRewardedVideo("pid_interstitial", events);
        mm.showInterstitial("pid_rewarded", events);
        mm.showInterstitial("", events);
        initWith("formats_app_key", "pid_rewarded_idle");
        mm.showRewardedVideo("pid_rewarded_idle", events);
        assertEquals("[failed -1 placement not available, error -1 placement not available, "
                + "failed -1 ad type is wrong,check your placement id!, error -1 ad type is wrong,check your placement id!, "
                + "error -1 no placement, error -1 ad source not available]", events.toString());
        assertFalse(mm.isReady("no_such_pid"));
    }

    @Test
    public void bannerAndNativeErrorPaths() {
        // These calls also fail during the call, in order. A null AdSize on the native placement
        // fails with the missing-size message.
        mm.showBanner("no_such_pid", attachedBannerView(), events);
        mm.cacheBanner(0, size(320, 50), "pid_native", events);
        mm.showBanner("pid_max_banner", attachedBannerView(), events);
        mm.cacheNative(null, "pid_native", 1, events);
        mm.cacheNative(size(320, 250), "pid_banner", 1, events);
        mm.showNative("pid_banner", new NoxNativeView(activity), events);
        // Clears any native ad cached earlier, so showNative takes the not-available path and
        // getNative returns null.
        AdCache.getInstance().remove("pid_native");
        mm.showNative("pid_native", new NoxNativeView(activity), events);
        assertEquals("[error -1 placement not available, failed -1 ad type is wrong,check your placement id!, "
                + "error -1 ad source not available, failed -1 you must forget set AdSize, "
                + "failed -1 ad type is wrong,check your placement id!, error -1 ad type is wrong,check your placement id!, "
                + "error -1 ad source not available]", events.toString());
        assertNull(mm.getNative("pid_native"));
    }

    // StartApp's banner destroyed and loaded again under its ad id is told loaded again; an init for
    // a result that fails before the network is reached (no SDK context yet) is answered.
    @Test
    public void aBannerLoadedAgainAfterItsDestroyAndAFailedInitAreTold() {
        // The adapter is driven directly, outside the mediation manager, with a fixed ad id reused
        // by both loads.
        StartAppAdapter startApp = StartAppAdapter.setupAdapter("StartAppAdapter");
        AdUnitEntity unit = CacheConfigManager.getInstance().getAdUnit("pid_banner", "StartApp");
        startApp.initAdapter("pid_banner", ContextProxy.getDefaultContext(), unit, null);
        BannerAd ad = new BannerAd();
        ad.setAdId("banner-1");
        // Two rounds of load, idle and destroy; each round must report loaded, showing that a
        // destroyed ad id can be loaded again.
        for (int load = 0; load < 2; load++) {
            startApp.loadBannerAd(activity, "pid_banner", unit.getSourceId(), ad.getAdId(), unit, size(320, 50), new OnBannerAdListener() {
                public void onAdLoaded(BannerAd bannerAd) {
                    events.add("loaded");
                }

                public void onAdImpression() {
                }

                public void onAdClick() {
                }

                public void onAdError(int code, String msg) {
                    events.add("error " + msg);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            startApp.destroyAdapterBannerAd(ad);
        }

        // A null context still yields onInitFailed, and no idle follows before the assertion, so
        // the answer comes during this call.
        StartAppAdapter.setupAdapter("StartAppAdapter").initAdapterForResult("pid_banner", null, unit, new OnAdapterInitListener() {
            public void onInitSuccess() {
                events.add("init");
            }

            public void onInitFailed() {
                events.add("init failed");
            }
        });
        assertEquals("[loaded, loaded, init failed]", events.toString());
    }

    private NoxBannerView attachedBannerView() {
        NoxBannerView view = new NoxBannerView(activity);
        activity.setContentView(view);
        return view;
    }

    /**
     * Inits the SDK under another app key and waits until its config has the given placement.
     */
    private void initWith(String appKey, String pid) {
        Telnono.getInstance().init(activity, "token-1", appKey);
        waitFor(() -> CacheConfigManager.getInstance().getPlacement(pid) != null);
    }

    private static AdSize size(int width, int height) {
        AdSize size = new AdSize();
        size.setWidth(width);
        size.setHeight(height);
        return size;
    }
}
