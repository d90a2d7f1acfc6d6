/*
 * Runs the bidding flow end to end under Robolectric. Each test fetches a placement's bidding
 * config, which also places a bid, and waits with waitFor until the bid is ready. It then takes
 * the show path for the ad's kind: an HTML interstitial in OfflineShowActivity, a VAST ad in
 * VastPlayerActivity, or a banner in NoxBannerView. For MAX units, the HookManager calls price the
 * auction from the network placement that loaded, and the price is read back from
 * BiddingResultCache. Request counts from requests(...) show how many config fetches and bids went
 * out, and the Events log records the order of impression, click and close.
 */
package com.talvirio.sdk.ads.bidding;

import static com.talvirio.sdk.ads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.AdTestSupport;
import com.talvirio.sdk.ads.AdTestSupport.Events;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bidding.cache.BiddingResultCache;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigStore;
import com.talvirio.sdk.ads.offline.OfflineShowActivity;
import com.talvirio.sdk.agreement.VastPlayerActivity;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.mediation.MediationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class BiddingManagerTest extends AdTestSupport {

    /**
     * getInstance hands back the shared manager, so per-placement configs and results set in one
     * test are still there in the next.
     */
    private final BiddingManager bidding = BiddingManager.getInstance();

    @Before
    public void setUp() {
        switchOn("telnono_bidding_enable");
        // bids that other tests left point at their own server
        for (String pid : new String[] {"pid_interstitial", "pid_rewarded", "pid_banner"}) {
            // Each id here is one that a show test in this class bids on, so every such test has
            // to win its bid afresh.
            BiddingConfigStore.getInstance().removeBestBid(pid);
        }
    }

    @Test
    public void configIsFetchedOnceThenBidsAndTheHooksPriceTheAuction() {
        String pid = "pid_max_interstitial";
        // The mediation name and its unit id tie the MAX unit max_inter_unit to the SDK placement,
        // which lets the hooks below find the placement from the unit.
        bidding.fetchBiddingConfigAsync("AppLovin", "max_inter_unit", pid, null);
        waitFor(() -> bidding.isPrebidReady(pid));
        // The DSP bid is the winner before MAX has tried any unit.
        assertTrue(bidding.isDspWin(pid));

        // MAX tries a waterfall unit, then a bidding unit that loads
        HookManager.hookThirdLoadMethod("max_inter_unit", maxAd("max_inter_unit", "sa_inter"));
        // a network with no placement id of its own
        HookManager.hookThirdLoadMethod("max_inter_unit", maxAd("max_inter_unit", ""));
        // Only this third try is followed by a load success, so it alone should set the auction
        // price.
        HookManager.hookThirdLoadMethod("max_inter_unit", maxAd("max_inter_unit", "ua_video"));
        HookManager.hookLoadSuccess(maxAd("max_inter_unit", "ua_video"));
        // The price is compared with a zero delta, so it must be exactly the 5.5 tied to the unit
        // and the ua_video placement that loaded, not to sa_inter or the empty id tried before it.
        assertEquals(5.5f, BiddingResultCache.getInstance().getCachedPrice(pid), 0f);
        assertTrue(bidding.isDspWin(pid));
        // resetBidding drops the cached auction result, so the next check of that placement starts
        // with no price.
        bidding.resetBidding(pid);
        assertFalse(BiddingResultCache.getInstance().hasCachedResult(pid));

        // another mediation's units are known too, once its config is in
        bidding.fetchBiddingConfigAsync("AppLovin", "max_banner_unit", "pid_max_banner", null);
        // The test waits on hasConfig rather than isPrebidReady, because the hooks need only the
        // unit's config to map max_banner_unit to its placement.
        waitFor(() -> BiddingConfigStore.getInstance().hasConfig("pid_max_banner"));
        HookManager.hookThirdLoadMethod("max_banner_unit", maxAd("max_banner_unit", "sa_banner"));
        HookManager.hookLoadSuccess(maxAd("max_banner_unit", "sa_banner"));
        // A different price, 1.0, kept under the banner placement, shows that cached results are
        // held per placement id.
        assertEquals(1.0f, BiddingResultCache.getInstance().getCachedPrice("pid_max_banner"), 0f);

        bidding.fetchBiddingConfigAsync("AppLovin", "max_inter_unit", pid, null);
        // The trailing space keeps "/sdk/bid " from also matching "/sdk/bidding/config", so this
        // counts bids only: two for two fetches.
        waitFor(() -> requests("/sdk/bid ", pid) == 2);
        // The second fetch reuses the stored config, so the config endpoint is asked only once.
        assertEquals(1, requests("/sdk/bidding/config", pid));
    }

    @Test
    public void htmlBidWinsTheMediationShowAndOpensTheAdScreen() {
        // The placement must be known to CacheConfigManager before the bid is fetched.
        waitFor(() -> CacheConfigManager.getInstance().getPlacement("pid_interstitial") != null);
        bidding.fetchBiddingConfigAsync("Telnono", "pid_interstitial", "pid_interstitial", null);
        waitFor(() -> bidding.isPrebidReady("pid_interstitial"));
        // the SDK started on the Application, as the app-open ads start it
        ((MainContext) ContextProxy.getDefaultContext()).setContext(activity.getApplication());

        Events events = new Events();
        // The show goes through MediationManager, not the bidding manager, and the ready DSP bid
        // takes it, which is seen as an OfflineShowActivity start.
        MediationManager.getInstance().showInterstitial("pid_interstitial", events);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default of true makes a missing extra fail too, so the screen must be told
        // explicitly that this is not an offline ad.
        assertFalse(intent.getBooleanExtra("is_offline", true));
        OfflineShowActivity screen = Robolectric.buildActivity(OfflineShowActivity.class, intent).setup().get();
        WebView webView = screen.findViewById(R.id.nox_offline_test_webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Telnono ad"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // an image of the page fails (a request whose isForMainFrame is false); the page shows
        client.onReceivedError(webView, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false), new WebResourceError() {
                    public int getErrorCode() {
                        return WebViewClient.ERROR_HOST_LOOKUP;
                    }

                    public CharSequence getDescription() {
                        return "net::ERR_NAME_NOT_RESOLVED";
                    }
                });
        // A page finish counts the impression, overriding a landing URL counts the click, and the
        // close button ends the show, in that order in the log.
        client.onPageFinished(webView, "about:blank");
        client.shouldOverrideUrlLoading(webView, base + "files/landing.html");
        screen.findViewById(R.id.nox_offline_close).performClick();
        assertEquals("[impression, click, close]", events.toString());
        // The impression is also reported to the server, tagged with the ad id dsp-html-1.
        waitFor(() -> requests("event=impression&ad=dsp-html-1") == 1);
    }

    @Test
    public void vastBidPlaysThroughTheVastPlayer() {
        bidding.fetchBiddingConfigAsync("Telnono", "pid_rewarded", "pid_rewarded", null);
        waitFor(() -> bidding.isPrebidReady("pid_rewarded"));

        Events events = new Events();
        // The VAST bid is shown through the bidding manager directly and opens the VAST player
        // instead of the HTML screen.
        bidding.showInterstitial("pid_rewarded", events);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<VastPlayerActivity> player = Robolectric.buildActivity(VastPlayerActivity.class, intent).setup();
        VideoView video = player.get().findViewById(R.id.nox_vast_video);
        // The player streams the media URL from the server; nothing is cached for a bid.
        assertEquals(base + "files/audio.wav", shadowOf(video).getVideoPath());
        // Preparing the video counts the impression, tapping it counts the click, and tearing down
        // the activity reports the close.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.performClick();
        player.pause().stop().destroy();
        assertEquals("[impression, click, close]", events.toString());
    }

    @Test
    public void bannerBidShowsInTheBannerViewWhileOnline() {
        AdSize size = new AdSize();
        size.setWidth(320);
        size.setHeight(50);
        bidding.fetchBiddingConfigAsync("Telnono", "pid_banner", "pid_banner", size);
        waitFor(() -> bidding.isPrebidReady("pid_banner"));
        // setNetwork returns the network that was current, so it can be restored after the offline
        // check.
        NetworkInfo online = setNetwork(null);
        // With no network, a banner bid that has arrived still does not count as ready.
        assertFalse(bidding.isPrebidReady("pid_banner"));
        setNetwork(online);

        Events events = new Events();
        NoxBannerView banner = new NoxBannerView(activity);
        bidding.showBannerBidding("pid_banner", banner, events);
        // The bid's WebView is added as the banner's first child.
        WebView webView = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Telnono ad"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "files/landing.html");
        // A banner has no close, so the log ends at the click.
        assertEquals("[impression, click]", events.toString());
        waitFor(() -> requests("event=impression&ad=dsp-html-1") == 1);
    }

    @Test
    public void failedBidAndBadVastLeaveNoBidAndDoNotBlockTheNext() {
        bidding.fetchBiddingConfigAsync("Telnono", "pid_bid_error", "pid_bid_error", null);
        bidding.fetchBiddingConfigAsync("Telnono", "pid_bad_vast", "pid_bad_vast", null);
        // Both bids go out even though one placement's answer fails and the other's VAST is bad.
        waitFor(() -> requests("/sdk/bid ", "pid_bid_error") == 1 && requests("/sdk/bid ", "pid_bad_vast") == 1);
        assertFalse(bidding.isDspWin("pid_bad_vast"));
        Events events = new Events();
        bidding.showInterstitial("pid_bid_error", events);
        // A show with no usable bid reports error -1 with the message "show entity error" to the
        // listener and nothing else.
        assertEquals("[error -1 show entity error]", events.toString());

        bidding.fetchBiddingConfigAsync("Telnono", "pid_bad_vast", "pid_bad_vast", null);
        // The earlier bad answer does not stop a new bid for the same placement, yet the second
        // bad VAST still leaves it not ready.
        waitFor(() -> requests("/sdk/bid ", "pid_bad_vast") == 2);
        assertFalse(bidding.isPrebidReady("pid_bad_vast"));
    }

    /**
     * Every MAX ad is built as an interstitial, even for the banner unit; the hooks match on the
     * unit id and the network placement id (thirdPid).
     */
    private static MaxAd maxAd(String adUnitId, String thirdPid) {
        return new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, thirdPid, "network");
    }
}
