package com.talvirio.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.AdTestSupport;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationManagerTest extends AdTestSupport {

    private final Events events = new Events();
    private final MediationManager mm = MediationManager.getInstance();

    @Before
    public void setUp() {
        waitFor(() -> CacheConfigManager.getInstance().getPlacement("pid_interstitial") != null);
    }

    @Test
    public void interstitialLoadsShowsAndLoadsAgainAfterClose() {
        mm.cacheInterstitial("pid_interstitial", events);
        waitFor(() -> mm.isReady("pid_interstitial"));

        mm.showInterstitial("pid_interstitial", events);
        waitFor(() -> events.seen.contains("close"));
        assertEquals("[impression, click, close]", events.seen.toString());
        assertEquals("UnityAds", lastImpressionSource());
        assertFalse(AppOpenAdsManager.getInstance().isFullScreenAdShowing());
        waitFor(() -> mm.isReady("pid_interstitial"));
    }

    @Test
    public void rewardedVideoShowsRewardsThroughTheServerAndLoadsAgain() {
        mm.cacheRewardedVideo("pid_rewarded", events);
        waitFor(() -> mm.isReady("pid_rewarded"));

        mm.showRewardedVideo("pid_rewarded", events);
        waitFor(() -> events.seen.contains("close"));
        assertEquals("[start, click, finish, reward:0, close]", events.seen.toString());
        assertEquals("UnityAds", lastImpressionSource());
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /sdk/reward/callback")
                && r.contains("pid_rewarded") && r.contains("test_app_key")));
        waitFor(() -> mm.isReady("pid_rewarded"));
    }

    // The Unity unit has no fill, so the StartApp unit serves; StartApp then does not display it.
    @Test
    public void noFillFallsToTheNextAdapterAndNotDisplayedIsAnError() {
        initWith("formats_app_key", "pid_interstitial_fallback");
        mm.cacheInterstitial("pid_interstitial_fallback", events);
        waitFor(() -> mm.isReady("pid_interstitial_fallback"));

        mm.showInterstitial("pid_interstitial_fallback", events);
        waitFor(() -> !events.seen.isEmpty());
        assertEquals("[error:not displayed]", events.seen.toString());
        assertFalse(AppOpenAdsManager.getInstance().isFullScreenAdShowing());
        waitFor(() -> mm.isReady("pid_interstitial_fallback"));
    }

    @Test
    public void thirdPartyMediationWithoutItsAdapterIsReportedToTheListener() {
        initWith("formats_app_key", "pid_admob_rewarded");
        mm.cacheInterstitial("pid_admob_interstitial", events);
        mm.cacheRewardedVideo("pid_admob_rewarded", events);
        waitFor(() -> events.seen.size() == 2);
        assertEquals("[failed:not support branch, failed:not support branch]", events.seen.toString());
        assertFalse(mm.isReady("pid_admob_interstitial"));

        mm.showInterstitial("pid_admob_interstitial", events);
        mm.showRewardedVideo("pid_admob_rewarded", events);
        assertEquals("[error:ad source not available, error:ad source not available]", events.seen.subList(2, 4).toString());
    }

    @Test
    public void fullScreenErrorPaths() {
        mm.cacheInterstitial("no_such_pid", events);
        mm.showRewardedVideo("no_such_pid", events);
        mm.cacheRewardedVideo("pid_interstitial", events);
        mm.showInterstitial("pid_rewarded", events);
        mm.showInterstitial("", events);
        initWith("formats_app_key", "pid_rewarded_idle");
        mm.showRewardedVideo("pid_rewarded_idle", events);
        assertEquals("[failed:placement not available, error:placement not available, "
                + "failed:ad type is wrong,check your placement id!, error:ad type is wrong,check your placement id!, "
                + "error:no placement, error:ad source not available]", events.seen.toString());
        assertFalse(mm.isReady("no_such_pid"));
    }

    @Test
    public void bannerShowsInTheViewWithImpressionAndClick() {
        mm.cacheBanner(0, size(320, 50), "pid_banner", events);
        waitFor(() -> mm.isReady("pid_banner"));

        NoxBannerView view = attachedBannerView();
        mm.showBanner("pid_banner", view, events);
        waitFor(() -> events.seen.contains("impression"));
        view.getChildAt(0).performClick();
        assertEquals("[impression, click]", events.seen.toString());
        assertEquals("StartApp", lastImpressionSource());
        waitFor(() -> mm.isReady("pid_banner"));
    }

    // The StartApp unit has no fill; the SDK's own DSP bid is shown as HTML in a web view.
    @Test
    public void dspBannerShowsItsHtmlInTheView() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("telnono_bidding_enable_pid_dsp_banner", true));
        initWith("formats_app_key", "pid_dsp_banner");
        List<String> cached = new ArrayList<>();
        Telnono.getInstance().waitAdCacheForSuccess("pid_dsp_banner", cached::add);
        mm.cacheBanner(0, size(320, 50), "pid_dsp_banner", events);
        waitFor(() -> !cached.isEmpty());

        NoxBannerView view = attachedBannerView();
        mm.showBanner("pid_dsp_banner", view, events);
        WebView web = (WebView) view.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url("files/ad.html"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url("files/landing.html"));
        assertEquals("[impression, click]", events.seen.toString());
    }

    // No adapter serves native, so the SDK's own DSP native ad is cached, described and shown as HTML.
    @Test
    public void nativeIsDescribedAndShowsItsHtmlInTheView() {
        mm.cacheNative(size(320, 250), "pid_native", 1, events);
        waitFor(() -> mm.isReady("pid_native"));
        AiadNative ad = mm.getNative("pid_native");
        assertEquals("pid_native dsp-native-1 Telnono native ad " + server.url("files/banner.png") + " 320x250",
                ad.getPlacementId() + " " + ad.getAdId() + " " + ad.getTitle() + " " + ad.getIconUrl() + " " + ad.getWidth() + "x" + ad.getHeight());

        NoxNativeView view = new NoxNativeView(activity);
        activity.setContentView(view);
        mm.showNative(ad.getPlacementId(), view, events);
        WebView web = (WebView) view.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url("files/landing.html"));
        assertEquals("[impression, click]", events.seen.toString());
        assertEquals("Telnono", lastImpressionSource());
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("event=impression&ad=dsp-native-1")));
        waitFor(() -> mm.isReady("pid_native"));
    }

    @Test
    public void bannerAndNativeErrorPaths() {
        mm.showBanner("no_such_pid", attachedBannerView(), events);
        mm.cacheBanner(0, size(320, 50), "pid_native", events);
        mm.showBanner("pid_max_banner", attachedBannerView(), events);
        mm.cacheNative(null, "pid_native", 1, events);
        mm.cacheNative(size(320, 250), "pid_banner", 1, events);
        mm.showNative("pid_banner", new NoxNativeView(activity), events);
        AdCache.getInstance().remove("pid_native");
        mm.showNative("pid_native", new NoxNativeView(activity), events);
        assertEquals("[error:placement not available, failed:ad type is wrong,check your placement id!, "
                + "error:ad source not available, failed:you must forget set AdSize, "
                + "failed:ad type is wrong,check your placement id!, error:ad type is wrong,check your placement id!, "
                + "error:ad source not available]", events.seen.toString());
        assertNull(mm.getNative("pid_native"));
    }

    private NoxBannerView attachedBannerView() {
        NoxBannerView view = new NoxBannerView(activity);
        activity.setContentView(view);
        return view;
    }

    private static AdSize size(int width, int height) {
        AdSize size = new AdSize();
        size.setWidth(width);
        size.setHeight(height);
        return size;
    }

    private void initWith(String appKey, String pid) {
        Telnono.getInstance().init(activity, "token-1", appKey);
        waitFor(() -> CacheConfigManager.getInstance().getPlacement(pid) != null);
    }

    private static String lastImpressionSource() {
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(null).events;
        for (int i = logged.size() - 1; i >= 0; i--) {
            if ("ad_impression".equals(logged.get(i).first)) {
                return logged.get(i).second.getString("ad_source");
            }
        }
        return null;
    }

    /** Records what the SDK reports to the caller, in order. */
    private static class Events implements OnAdCacheStartListener, OnInterstitialShowListener, OnRewardedVideoShowListener,
            OnBannerShowListener, OnNativeShowListener {
        final List<String> seen = new ArrayList<>();

        @Override public void startFailed(int code, String msg) { seen.add("failed:" + msg); }
        @Override public void onInterstitialImpression() { seen.add("impression"); }
        @Override public void onInterstitialClick() { seen.add("click"); }
        @Override public void onInterstitialClose() { seen.add("close"); }
        @Override public void onInterstitialError(int code, String msg) { seen.add("error:" + msg); }
        @Override public void onRewardedVideoStart() { seen.add("start"); }
        @Override public void onRewardedVideoPlaying() { seen.add("playing"); }
        @Override public void onRewardedVideoFinish() { seen.add("finish"); }
        @Override public void onRewardedVideoRewarded(String rewardItem) { seen.add("reward:" + rewardItem); }
        @Override public void onRewardedVideoError(int code, String msg) { seen.add("error:" + msg); }
        @Override public void onRewardedVideoClick() { seen.add("click"); }
        @Override public void onRewardedVideoClose() { seen.add("close"); }
        @Override public void onBannerImpression() { seen.add("impression"); }
        @Override public void onBannerClick() { seen.add("click"); }
        @Override public void onBannerError(int code, String msg) { seen.add("error:" + msg); }
        @Override public void onTemplateImpression() { seen.add("impression"); }
        @Override public void onTemplateClick() { seen.add("click"); }
        @Override public void onTemplateError(int code, String msg) { seen.add("error:" + msg); }
    }
}
