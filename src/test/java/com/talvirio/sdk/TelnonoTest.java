package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigStore;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TelnonoTest {

    private StubServer server;
    private Activity activity;
    private final List<String> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initFillsThePlacementConfigFromTheServer() {
        listenForUpdate("pid_interstitial");
        Telnono.getInstance().init(activity, "token-1", "test_app_key");
        waitFor(() -> !updates.isEmpty());

        assertEquals("[pid_interstitial:success]", updates.toString());
        CacheConfigManager config = CacheConfigManager.getInstance();
        assertEquals("Telnono", config.getMediation("pid_interstitial"));
        assertEquals("AppLovin", config.getMediation("pid_max_interstitial"));
        assertEquals("max_inter_unit", config.getAdUnit("pid_max_interstitial", "AppLovin").getAdUnitId());
        assertEquals(2, config.getAdUnits("pid_interstitial").size());
        assertEquals(6, AdPlacementManager.getInstance().getPlacementType("pid_audio"));
        assertTrue(server.requests().get(0).contains("\"appKey\":\"test_app_key\""));
    }

    @Test
    public void unknownAppKeyAndServerFailureAreReportedNotThrown() {
        listenForUpdate("pid_banner");
        Telnono.getInstance().init(activity, "token-1", "no_such_key");
        waitFor(() -> !updates.isEmpty());
        assertEquals("[pid_banner:failed]", updates.toString());

        server.stop();
        server = null;
        listenForUpdate("pid_banner");
        Telnono.getInstance().init(activity, "token-1", "test_app_key");
        waitFor(() -> updates.size() == 2);
        assertEquals("[pid_banner:failed, pid_banner:failed]", updates.toString());
    }

    @Test
    public void optionsReachTheSdk() {
        Telnono.getInstance().setTelnonoOptions(new TelnonoOptions.Builder().setMuted(true).setDebug(true).build());
        Telnono.getInstance().setTelnonoOptions(null);

        assertTrue(Telnono.getInstance().getTelnonoOptions().isMuted());
        assertTrue(AdLogger.isEnabled());
    }

    @Test
    public void waitFiresWhenThePlacementsAdIsCachedAndNotAfterItIsRemoved() {
        Telnono.getInstance().init(activity, "token-1", "test_app_key");
        List<String> fired = new ArrayList<>();
        Telnono.getInstance().waitAdCacheForSuccess("pid_interstitial", fired::add);

        BiddingManager.getInstance().requestPrebid("pid_interstitial", null, 1);
        waitFor(() -> !fired.isEmpty());
        assertEquals("[pid_interstitial]", fired.toString());
        String firstBid = BiddingConfigStore.getInstance().getBestBid("pid_interstitial").getId();

        Telnono.getInstance().removeWaitAdCacheListener("pid_interstitial");
        BiddingManager.getInstance().requestPrebid("pid_interstitial", null, 1);
        waitFor(() -> !firstBid.equals(BiddingConfigStore.getInstance().getBestBid("pid_interstitial").getId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(firstBid, BiddingConfigStore.getInstance().getBestBid("pid_interstitial").getId());
        assertEquals(1, fired.size());
    }

    private void listenForUpdate(final String pid) {
        CacheConfigManager.getInstance().addConfigUpdateListener(pid, new ConfigUpdateListener() {
            @Override
            public void onUpdateSuccess() {
                updates.add(pid + ":success");
            }

            @Override
            public void onUpdateFailed() {
                updates.add(pid + ":failed");
            }
        });
    }

    // Network answers come on okhttp's threads and are posted to the main looper.
    static void waitFor(BooleanSupplier done) {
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
