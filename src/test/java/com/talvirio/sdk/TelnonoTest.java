/*
 * Checks that starting the SDK with an app key fetches the placement config from a local server
 * and fills the cache and placement managers. It also checks that an unknown key or a stopped
 * server ends in a failure callback, not an exception. listenForUpdate records each placement's
 * update result, and waitFor polls until the answer handled in the background has arrived.
 */
package com.talvirio.sdk;

import static com.talvirio.sdk.ads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        // server is null after the failure test stops it, so the stop is skipped here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initFillsThePlacementConfigFromTheServer() {
        listenForUpdate("pid_interstitial");
        // The listener registered just before reports once the config for that placement has been
        // handled.
        Telnono.getInstance().init(activity, "token-1", "test_app_key");
        waitFor(() -> !updates.isEmpty());

        assertEquals("[pid_interstitial:success]", updates.toString());
        CacheConfigManager config = CacheConfigManager.getInstance();
        // Each placement id maps to a mediation name and its ad units, looked up by id and
        // mediation.
        assertEquals("Telnono", config.getMediation("pid_interstitial"));
        assertEquals("AppLovin", config.getMediation("pid_max_interstitial"));
        assertEquals("max_inter_unit", config.getAdUnit("pid_max_interstitial", "AppLovin").getAdUnitId());
        // pid_interstitial has two ad units in the answer.
        assertEquals(2, config.getAdUnits("pid_interstitial").size());
        assertEquals(6, AdPlacementManager.getInstance().getPlacementType("pid_audio"));
        // The first request carries the app key in its JSON body.
        assertTrue(server.requests().get(0).contains("\"appKey\":\"test_app_key\""));
    }

    @Test
    public void unknownAppKeyAndServerFailureAreReportedNotThrown() {
        listenForUpdate("pid_banner");
        // An unknown key gets an answer, but the placement update is reported as failed.
        Telnono.getInstance().init(activity, "token-1", "no_such_key");
        waitFor(() -> !updates.isEmpty());
        assertEquals("[pid_banner:failed]", updates.toString());

        // With the server stopped, a second init fails too; another listener is added, and the
        // list must end with exactly two failures.
        server.stop();
        server = null;
        listenForUpdate("pid_banner");
        Telnono.getInstance().init(activity, "token-1", "test_app_key");
        waitFor(() -> updates.size() == 2);
        assertEquals("[pid_banner:failed, pid_banner:failed]", updates.toString());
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
}
