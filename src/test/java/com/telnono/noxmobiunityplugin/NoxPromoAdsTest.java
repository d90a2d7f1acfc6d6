/*
 * Runs NoxPromoAds' load, info, impression and click paths against the StubServer inherited from
 * AdTestSupport, with the test activity as Unity's current activity. load() registers a listener
 * that records success or "failed code msg" in heard, and it waits for the first answer so later
 * asserts see a finished load. tracked() counts the postback requests the server received, which
 * is how impression and click tracking are checked.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talvirio.sdk.PromoAds;
import com.talvirio.sdk.ads.AdTestSupport;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.network.request.BaseRequest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The promo ad jobs as Unity calls them on NoxPromoAds, against the server stand-in. Answers come
 * on okhttp's and the cache task's threads and are posted to the main looper (waitFor idles it).
 */
@RunWith(RobolectricTestRunner.class)
public class NoxPromoAdsTest extends AdTestSupport {
    private final NoxPromoAds promo = NoxPromoAds.getInstance();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // The plugin's calls, such as opening the store on click, run against this activity.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void loadCachesTheCreativeAndMakesTheAdAvailable() throws Exception {
        load("pid_promo");
        assertEquals("[success]", heard.toString());
        assertTrue(promo.isAvailable("pid_promo"));
        PromoAd ad = promo.getPromoAd("pid_promo");
        assertEquals("Garden Match", promo.getAdName(ad));
        // The cached creative must match the server's promo.mp4 byte for byte.
        assertArrayEquals(creative(), Files.readAllBytes(new File(ad.getAdSourceCachePath()).toPath()));
    }

    @Test
    public void adInfoAndUrlGiveUnityTheAdAndAPlayableCopy() throws Exception {
        load("pid_promo");
        PromoAd ad = promo.getPromoAd("pid_promo");

        // adInfo hands Unity the ad as a JSON string. Checked here are its package, its source
        // type, an impressionTracks array of length one, the cache path and both success flags.
        JSONObject info = new JSONObject(promo.adInfo(ad));
        assertEquals("com.example.gardenmatch", info.getString("adPackageName"));
        assertEquals("video", info.getString("adSourceType"));
        assertEquals(1, info.getJSONArray("impressionTracks").length());
        assertEquals(ad.getAdSourceCachePath(), info.getString("adSourceCachePath"));
        assertTrue(info.getBoolean("isLoadSuccess") && info.getBoolean("isCacheSuccess"));

        // getUrl returns the cache path plus ".mp4", a copy holding the same bytes as the cached
        // creative.
        String url = promo.getUrl(ad);
        assertEquals(ad.getAdSourceCachePath() + ".mp4", url);
        assertArrayEquals(creative(), Files.readAllBytes(new File(url).toPath()));
    }

    @Test
    public void impressionSendsEveryImpressionTracker() {
        load("pid_promo");
        promo.adImpression(promo.getPromoAd("pid_promo"));
        // Trackers are posted asynchronously, so the test waits for two impression postbacks, one
        // of which carries tracker=2, and checks that no click was sent.
        waitFor(() -> tracked("event=impression") == 2);
        assertEquals(1, tracked("tracker=2"));
        assertEquals(0, tracked("event=click"));
    }

    @Test
    public void clickSendsTheClickTrackerAndOpensTheStore() {
        load("pid_promo");
        promo.adClick(promo.getPromoAd("pid_promo"));
        // The first click opens the market: URI for the ad's package.
        waitFor(() -> tracked("event=click") == 1);
        assertEquals("market://details?id=com.example.gardenmatch",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // with no store app, the store's web page
        String web = "https://play.google.com/store/apps/details?id=com.example.gardenmatch";
        // Registers a browser for the web URL and turns on activity checks, so the market intent
        // no longer resolves and the click falls back to the store's web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        promo.adClick(promo.getPromoAd("pid_promo"));
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadFailuresAreReportedAndLeaveNoAvailableAd() {
        // The server has no ad for this pid and answers 404.
        load("pid_unknown");
        assertEquals("[failed 404 no promo ad for this placement]", heard.toString());
        assertFalse(promo.isAvailable("pid_unknown"));
        assertNull(promo.getPromoAd("pid_unknown"));

        // the server's ad whose creative cannot be downloaded is kept but not available
        heard.clear();
        load("pid_promo_gone");
        assertEquals("[failed " + PromoAds.ERROR_CACHE + " promo creative cache failed]", heard.toString());
        assertFalse(promo.isAvailable("pid_promo_gone"));
        assertFalse(promo.getPromoAd("pid_promo_gone").isCacheSuccess());

        // a page that is not JSON (a captive portal's) is a parse error
        heard.clear();
        load("pid_promo_busy");
        assertEquals("[failed " + BaseRequest.ERROR_PARSE + " response parse failed]", heard.toString());

        heard.clear();
        // With the server stopped, only the -1 code is checked; the message is left open.
        server.stop();
        load("pid_promo_down");
        assertTrue(heard.toString(), heard.get(0).startsWith("failed -1 "));
    }

    private void load(String pid) {
        PromoAdsLoadListener listener = new PromoAdsLoadListener() {
            public void loadSuccess() {
                heard.add("success");
            }

            public void failed(int code, String msg) {
                heard.add("failed " + code + " " + msg);
            }
        };
        promo.loadPromoAds(pid, listener);
        // Returns after the first answer, so callers clear heard before the next load.
        waitFor(() -> !heard.isEmpty());
    }

    private long tracked(String part) {
        // Counts the POST /sdk/postback requests whose line contains the given part, e.g.
        // "event=click".
        return server.requests().stream().filter(r -> r.startsWith("POST /sdk/postback") && r.contains(part)).count();
    }

    private static byte[] creative() throws Exception {
        // Expected creative bytes that both the cached file and the playable copy are compared
        // against.
        return Files.readAllBytes(new File("stubs/server/files/promo.mp4").toPath());
    }
}
