/*
 * Tests OfflineAdManager, which caches HTML, VAST and banner ads for later showing and posts
 * events recorded while offline. Caching an HTML ad loads its markup into a WebView, and
 * ShadowLoadingWebView records each view that loads markup so playPage can feed it resource loads
 * and a page finish. The HTML tests play the page before they wait for isReady. Shows open
 * OfflineShowActivity or VastPlayerActivity from the next started intent, or fill a NoxBannerView,
 * and the Events log checks the order of impression, click and close. setUp turns on the offline
 * switch and empties LOADED, so page indexes count from the start of each test.
 */
package com.talvirio.sdk.ads.offline;

import static com.talvirio.sdk.ads.AdTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.AdTestSupport;
import com.talvirio.sdk.ads.AdTestSupport.Events;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.ads.web.store.OfflineAdStore;
import com.talvirio.sdk.agreement.VastPlayerActivity;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.entity.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineAdManagerTest.ShadowLoadingWebView.class)
public class OfflineAdManagerTest extends AdTestSupport {

    /** Keeps the web views that load markup, so that the test can play the page's part. */
    @Implements(WebView.class)
    public static class ShadowLoadingWebView extends ShadowWebView {
        /**
         * The list is static and shared by every shadowed WebView in the order they load, the show
         * screens included, so an index picks the nth load of the test.
         */
        static final List<WebView> LOADED = new ArrayList<>();
        @RealObject
        WebView view;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The super call comes first so that Robolectric's getLastLoadDataWithBaseURL still
            // records the markup the assertions read.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            LOADED.add(view);
        }
    }

    private final OfflineAdManager manager = OfflineAdManager.getInstance();

    @Before
    public void setUp() {
        switchOn("telnono_offline_enable");
        ShadowLoadingWebView.LOADED.clear();
    }

    @Test
    public void htmlAdIsCachedWithItsResourcesAndShownFromTheCache() throws Exception {
        String image = base + "files/banner.png";
        // The image is passed to playPage as a resource of page 0, so it is cached with the ad.
        manager.getOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL, null, "pid_offline_html");
        playPage(0, image);
        waitFor(() -> manager.isReady("pid_offline_html"));
        // the SDK started on the Application, as the app-open ads start it
        ((MainContext) ContextProxy.getDefaultContext()).setContext(activity.getApplication());

        Events events = new Events();
        manager.showOfflineInterstitial("pid_offline_html", events);
        OfflineShowActivity screen = openScreen();
        WebView webView = screen.findViewById(R.id.nox_offline_test_webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("banner.png"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With the server stopped, the bytes from shouldInterceptRequest can only come from the
        // cache; they must equal the file the server serves from stubs/server/files.
        server.stop();
        byte[] served = client.shouldInterceptRequest(webView, image).getData().readAllBytes();
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/banner.png").toPath()), served);

        // A page finish counts the impression, overriding a landing URL counts the click, and the
        // close button ends the show.
        client.onPageFinished(webView, "about:blank");
        client.shouldOverrideUrlLoading(webView, base + "files/landing.html");
        screen.findViewById(R.id.nox_offline_close).performClick();
        assertEquals("[impression, click, close]", events.toString());
    }

    @Test
    public void impressionAndClickWhileOfflineArePostedAfterTheNextCache() {
        manager.getOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL, null, "pid_offline_replay");
        playPage(0);
        waitFor(() -> manager.isReady("pid_offline_replay"));

        // setNetwork(null) takes the device offline and returns the network to restore later.
        NetworkInfo online = setNetwork(null);
        Events events = new Events();
        manager.showOfflineInterstitial("pid_offline_replay", events);
        OfflineShowActivity screen = openScreen();
        WebView webView = screen.findViewById(R.id.nox_offline_test_webview);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "files/landing.html");
        assertEquals("[impression, click]", events.toString());
        // Nothing about this ad reaches the server while offline; the events are only recorded.
        assertEquals(0, requests("ad=off-replay"));

        setNetwork(online);
        // Once shown, the ad is no longer ready, so a new one is cached.
        assertFalse(manager.isReady("pid_offline_replay"));
        // Index 2, because LOADED[1] is the show screen's WebView, which also loaded markup, so
        // the new cache's page comes third.
        playPage(2);
        // The recorded click and impression are posted once the next cache finishes, which brings
        // this ad to one click and two impressions on the server.
        waitFor(() -> requests("event=click&ad=off-replay") == 1 && requests("event=impression&ad=off-replay") == 2);
        // After posting, the stored impression count goes back to 0.
        assertEquals(0, OfflineAdStore.getInstance().getAdInfo("pid_offline_replay").getImpressionCount());
    }

    @Test
    public void vastAdCachesItsMediaAndCompanionAndPlaysThemFromTheCache() {
        // No page is played for the VAST ad; readiness comes from downloading its files.
        manager.getOfflineAd(OfflineAdManager.AdFormat.REWARD, null, "pid_rewarded");
        waitFor(() -> manager.isReady("pid_rewarded"));
        // mediaUrls holds local paths separated by commas, two here (the media and its companion),
        // and each file must be non-empty.
        String[] paths = OfflineAdStore.getInstance().getAdInfo("pid_rewarded").getMediaUrls().split(",");
        assertEquals(2, paths.length);
        for (String path : paths) {
            assertTrue(path, new File(path).length() > 0);
        }

        Events events = new Events();
        manager.showOfflineInterstitial("pid_rewarded", events);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<VastPlayerActivity> player = Robolectric.buildActivity(VastPlayerActivity.class, intent).setup();
        VideoView video = player.get().findViewById(R.id.nox_vast_video);
        // The player plays the first cached path, a local file rather than the server URL.
        assertEquals(paths[0], shadowOf(video).getVideoPath());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // With no tap on the video, closing gives impression then close and no click.
        player.get().findViewById(R.id.nox_vast_close).performClick();
        player.pause().stop().destroy();
        assertEquals("[impression, close]", events.toString());

        // another placement's VAST ad over the same files, cached after the first one
        manager.getOfflineAd(OfflineAdManager.AdFormat.REWARD, null, "pid_appopen");
        // Files already cached by the first ad must not stop the second placement from becoming
        // ready.
        waitFor(() -> manager.isReady("pid_appopen"));
    }

    @Test
    public void bannerShowsTheCachedAdInTheBannerView() {
        AdSize size = new AdSize();
        size.setWidth(320);
        size.setHeight(50);
        manager.getOfflineAd(OfflineAdManager.AdFormat.BANNER, size, "pid_banner");
        playPage(0);
        waitFor(() -> manager.isReady("pid_banner"));

        Events events = new Events();
        NoxBannerView banner = new NoxBannerView(activity);
        manager.showOfflineBanner("pid_banner", banner, events);
        WebView webView = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Telnono ad"));
        // The banner width is 320 dp turned into pixels and rounded by adding 0.5 and cutting:
        // density 1.0 gives 320, and density 2.0 gives (int) 640.5, which is 640.
        assertEquals((int) (320 * activity.getResources().getDisplayMetrics().density + 0.5f), webView.getLayoutParams().width);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // Only the page finish is played, so the impression alone is logged and posted.
        waitFor(() -> requests("event=impression&ad=dsp-html-1") == 1);
        assertEquals("[impression]", events.toString());
    }

    @Test
    public void expiredAdIsDeletedAndLoadedAgain() {
        manager.getOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL, null, "pid_offline_expired");
        playPage(0);
        // After the first page finishes, the ad's markup has no cache path and the ad is not
        // ready, which means it was dropped as expired.
        assertNull(FileCacheManager.getInstance(activity).getCachePath("<html><body>Telnono ad</body></html>"));
        assertFalse(manager.isReady("pid_offline_expired"));
        // A second markup load and a second request for the placement show that the ad was loaded
        // again.
        waitFor(() -> ShadowLoadingWebView.LOADED.size() == 2);
        assertEquals(2, requests("pid_offline_expired"));
    }

    @Test
    public void failedEmptyAndBadVastBidsAreTriedAgainAndNoNetworkAsksNothing() {
        NetworkInfo online = setNetwork(null);
        // With no network, starting an ad sends no request at all.
        manager.startOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL, null, "pid_none");
        setNetwork(online);
        assertEquals(0, requests("pid_none"));

        manager.startOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL, null, "pid_bid_error");
        manager.startOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL, null, "pid_bad_vast");
        manager.startOfflineAd(OfflineAdManager.AdFormat.INTERSTITIAL, null, "pid_empty");
        // the next try comes 2 s after the failure; the clock moves in small steps, so that an
        // answer that is slow in real time (a path not yet warm) still comes within the others' 2 s
        waitFor(() -> {
            // Each step moves the main looper 100 ms, so the retry 2 s after a failure comes after
            // 20 steps, and each check requires exactly two requests per placement.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return requests("pid_bid_error") == 2 && requests("pid_bad_vast") == 2
                    && requests("pid_empty") == 2;
        });
        // The bad VAST still fails on its retry, so the ad stays not ready.
        assertFalse(manager.isReady("pid_bad_vast"));

        // the media comes in but the end card does not: the ad fails and is asked for again
        manager.startOfflineAd(OfflineAdManager.AdFormat.REWARD, null, "pid_vast_no_endcard");
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A second request for the placement shows that the missing end card failed the ad and
            // that a new ad was asked for.
            return requests("pid_vast_no_endcard") == 2;
        });
    }

    /** Plays the web view's part for the nth page loaded: its resources, then the page's end. */
    private WebView playPage(int n, String... resources) {
        // The wait ends once index n exists, that is, once more than n views have loaded markup.
        waitFor(() -> ShadowLoadingWebView.LOADED.size() > n);
        WebView view = ShadowLoadingWebView.LOADED.get(n);
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (String url : resources) {
            // Resources are reported before the page finish, so they belong to the page when it
            // completes.
            client.onLoadResource(view, url);
        }
        client.onPageFinished(view, "about:blank");
        return view;
    }

    private OfflineShowActivity openScreen() {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each show needs
        // its own call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(OfflineShowActivity.class, intent).setup().get();
    }
}
