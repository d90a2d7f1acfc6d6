/*
 * Drives MediationManager's audio path end to end under Robolectric. Each test caches an ad
 * through cacheAudio and polls isReady, then shows it with a recorder listener. Every callback
 * appends a prefixed string to the shared events list, and the assertions compare that list's
 * toString. setUp starts a StubServer and initializes the SDK twice, once per app key, waiting
 * each time for that placement's config update. It also registers a 1000 ms media entry for the
 * server's audio.wav so ShadowMediaPlayer can play it. Play, pause and close order then follow how
 * long the main looper is idled.
 */
package com.talvirio.sdk.mediation;

import static com.talvirio.sdk.ads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.adapters.triton.TritonAdapter;
import com.talvirio.sdk.ads.adapters.triton.TritonAudioConfig;
import com.talvirio.sdk.ads.adapters.triton.TritonAudioConfigManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationManagerAudioTest {

    /**
     * Placement ids. In setUp each is initialized under its own app key, and the TRITON id's ad
     * unit is the one loaded through TritonAdapter below.
     */
    private static final String ODEEO = "pid_audio";
    private static final String TRITON = "pid_audio_triton";

    private StubServer server;
    /**
     * Ordered log of callbacks as "name:event" strings; the tests compare its toString, so the
     * text built in recorder must match the expected literals exactly.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Singleton; cache() clears the pid from AdCache before loading so an entry left in it cannot
     * make isReady true early.
     */
    private final MediationManager mediation = MediationManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init blocks until the placement's config arrives, so by the end of setUp both ODEEO and
        // TRITON resolve to ad units.
        init(activity, "test_app_key", ODEEO);
        init(activity, "audio_app_key", TRITON);
        // Robolectric's MediaPlayer shadow plays only data sources it knows; this gives audio.wav
        // a 1000 ms duration and no preparation delay, which sets every timing the Triton tests
        // rely on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("files/audio.wav")), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void odeeoAudioIsCachedAndShownWithImpressionClickRewardAndClose() throws Exception {
        cache(ODEEO);
        mediation.showAudio(ODEEO, recorder("show"));
        // Idling runs the posted callbacks. All four ODEEO callbacks arrive within this one idle,
        // and the shown ad is consumed, so isReady is false afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[show:impression, show:click, show:reward, show:close]", events.toString());
        assertFalse(mediation.isReady(ODEEO));
    }

    @Test
    public void tritonAudioPlaysTheAdUnitsStationAndPausesAndResumesThroughTheAdapter() throws Exception {
        // The returned AudioAd is the object held by AdCache, the same one the adapter must be
        // given to pause and resume it.
        AudioAd ad = cache(TRITON);
        mediation.showAudio(TRITON, recorder("show"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show:impression]", events.toString());

        // Looks up the adapter instance registered under the name the TRITON ad unit uses.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("TritonAdapter");
        adapter.pauseAdapterAudioAd(ad);
        // With a 1000 ms clip, 3 s of looper time would pass the clip's end if the pause did not
        // hold, so the missing close proves the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[show:impression]", events.toString());
        adapter.resumeAdapterAudioAd(ad);
        // After resume the remainder of the clip plays out within 2 s, which produces the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("[show:impression, show:close]", events.toString());
        // The show sent a preroll ad request for station_1 to the server.
        assertTrue(server.requests().contains("GET /ondemand/ars?at=audio&type=preroll&stn=station_1"));
    }

    @Test
    public void aSecondShowOfTheSameAdLeavesTheFirstPlayingToItsClose() throws Exception {
        AudioAd ad = cache(TRITON);
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("TritonAdapter");
        // Shows directly on the adapter, not through MediationManager, so the same cached ad can
        // be shown twice.
        adapter.showAdapterAudioAd(ad, recorder("first"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        adapter.showAdapterAudioAd(ad, recorder("second"));
        // Worked timing: first starts at 0 ms and ends at 1000 ms, second starts at 500 ms and
        // ends at 1500 ms, so both close within these 2 s, first before second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("[first:impression, second:impression, first:close, second:close]", events.toString());
    }

    @Test
    public void releaseStopsThePlayingAdAndDestroyDropsTheCachedOne() throws Exception {
        cache(TRITON);
        mediation.showAudio(TRITON, recorder("show"));
        shadowOf(Looper.getMainLooper()).idle();
        mediation.releaseAd(TRITON);
        // 3 s is far past the clip's 1000 ms end, yet no close is logged, so releaseAd stopped
        // playback without a close callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[show:impression]", events.toString());

        cache(TRITON);
        // destroyAd drops the freshly cached ad, so the following show reports error -1 "ad source
        // not available" instead of playing.
        mediation.destroyAd(TRITON);
        assertFalse(mediation.isReady(TRITON));
        mediation.showAudio(TRITON, recorder("again"));
        // No "cache:" entries appear, so the cache listener is not called for these successful
        // loads.
        assertEquals("[show:impression, again:error -1 ad source not available]", events.toString());
    }

    @Test
    public void cacheAndShowFailForANonAudioPlacementAndShowFailsBeforeALoad() {
        // pid_banner is not an audio placement, so both cache and show are rejected by type during
        // the call, before any looper idle.
        mediation.cacheAudio(null, "pid_banner", (code, msg) -> events.add("cache:" + msg));
        mediation.showAudio("pid_banner", recorder("banner"));
        // ODEEO is a valid audio placement, but nothing is cached for it at this point, so show
        // fails with "ad source not available".
        mediation.showAudio(ODEEO, recorder("unloaded"));

        assertEquals("[cache:ad type is wrong,check your placement id!, banner:error -1 ad type is wrong,check your placement id!, "
                + "unloaded:error -1 ad source not available]", events.toString());
    }

    @Test
    public void tritonLoadFailsWithoutConfigAndWithTheServersErrorForTheAppsConfig() throws Exception {
        CacheConfigManager configs = CacheConfigManager.getInstance();
        // Builds a TritonAdapter by name outside the mediation flow, so the global Triton config
        // can be changed around its loads.
        AbstractAdapter adapter = TritonAdapter.setupAdapter("TritonAdapter");
        // Saved so the finally block can restore it for other tests, whatever the loads do.
        TritonAudioConfig config = TritonAudioConfigManager.getAudioConfig();
        try {
            // With no config the load fails at once with code -1.
            TritonAudioConfigManager.setConfig(null);
            load(adapter);
            // Sets a config whose station the server answers with 404, then initializes the
            // adapter again before the second load.
            TritonAudioConfigManager.setConfig(new TritonAudioConfig.Builder().setStationId("no_station").build());
            adapter.initAdapter(TRITON, ContextProxy.getDefaultContext(), configs.getAdUnit(TRITON, "Triton"), null);
            load(adapter);
            // The server's failure arrives asynchronously, hence the wait for two events.
            waitFor(() -> events.size() == 2);
        } finally {
            TritonAudioConfigManager.setConfig(config);
        }
        assertEquals("[load:-1 can not find triton config,please set config first., load:404 audio load failed]", events.toString());
    }

    private void load(AbstractAdapter adapter) {
        CacheConfigManager config = CacheConfigManager.getInstance();
        // Loads the TRITON unit's audio with a null context and records either success or "code
        // msg".
        adapter.loadAdapterAudioAd(config.getAdUnit(TRITON, "Triton"), null, config.getPlacement(TRITON), new OnAudioLoadListener() {
            @Override
            public void onLoadSuccess(AudioAd ad) {
                events.add("load:success");
            }

            @Override
            public void onLoadFailed(int code, String msg) {
                events.add("load:" + code + " " + msg);
            }
        });
    }

    /** Caches the placement's audio ad and answers it as the cache holds it. */
    private AudioAd cache(String pid) throws InterruptedException {
        // Removes any left-over entry so that isReady reflects this load, not an earlier one.
        AdCache.getInstance().remove(pid);
        mediation.cacheAudio(null, pid, (code, msg) -> events.add("cache:" + msg));
        waitFor(() -> mediation.isReady(pid));
        return (AudioAd) AdCache.getInstance().get(pid);
    }

    private void init(Activity activity, String appKey, String pid) throws InterruptedException {
        // One-element array so the anonymous listener can set a flag that the enclosing method
        // polls.
        final boolean[] updated = new boolean[1];
        // Registered before init so the update that init triggers cannot be missed.
        CacheConfigManager.getInstance().addConfigUpdateListener(pid, new ConfigUpdateListener() {
            @Override
            public void onUpdateSuccess() {
                updated[0] = true;
            }

            @Override
            public void onUpdateFailed() {
            }
        });
        Telnono.getInstance().init(activity, "token-1", appKey);
        waitFor(() -> updated[0]);
    }

    /**
     * The prefix keeps interleaved ads in one test apart, e.g. first:close versus second:close.
     */
    private OnAudioShowListener recorder(final String name) {
        return new OnAudioShowListener() {
            @Override
            public void onAudioImpression() {
                events.add(name + ":impression");
            }

            @Override
            public void onAudioClose() {
                events.add(name + ":close");
            }

            @Override
            public void onAudioClick() {
                events.add(name + ":click");
            }

            @Override
            public void onAudioReward() {
                events.add(name + ":reward");
            }

            @Override
            public void onAudioError(int code, String msg) {
                events.add(name + ":error " + code + " " + msg);
            }
        };
    }
}
