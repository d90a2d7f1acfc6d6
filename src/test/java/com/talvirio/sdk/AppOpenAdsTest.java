/*
 * Exercises app-open ads through the Android activity lifecycle. The ad is fetched while a test
 * activity is in front, then the activity is sent to the background and brought back. On that
 * return the SDK starts a bridge activity, which launches the video player for the cached ad.
 * Every callback is recorded by name into events, so a test asserts the order as one string.
 * Remote-config defaults set the show interval and the chance count, and setUp clears both manager
 * singletons so no state leaks between tests.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.ads.AdTestSupport;
import com.talvirio.sdk.ads.openads.AppOpenAdsBridgeActivity;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.ads.openads.AppOpenAdsManagerHelper;
import com.talvirio.sdk.agreement.VastPlayerActivity;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdsTest {

    private static final String PID = "pid_appopen";

    private StubServer server;
    private Application app;
    private ActivityController<Activity> controller;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Both singletons are static; nulling them makes init build fresh ones for this test.
        AppOpenAdsManager.instance = null;
        AppOpenAdsManagerHelper.instance = null;
        // Each test starts with interval 0 and times 0; the last test sets other values to hold
        // shows.
        remoteConfig(0, 0);
        // The activity is only built here; loadAd runs its lifecycle up to resumed.
        controller = Robolectric.buildActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initCachesTheAdAndShowsItWhenTheAppComesBack() {
        AppOpenAds.init(app, PID, "token-1", "test_app_key", null, recorder("init"));
        loadAd();

        // The return to the foreground starts the bridge activity, not the player itself.
        Intent bridge = foreground();
        assertEquals(AppOpenAdsBridgeActivity.class.getName(), bridge.getComponent().getClassName());
        ActivityController<VastPlayerActivity> player = play(bridge);
        VideoView video = player.get().findViewById(R.id.nox_vast_video);
        // Reporting the video as prepared is what yields the impression callback; the later show
        // without it gets none.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.performClick();
        // Closing by placement id finishes the player screen.
        AppOpenAds.closeAppOpenAds(PID);
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();

        // All events go to the callback given to init, in show order.
        assertEquals("[init:willShow, init:impression, init:click, init:closed]", events.toString());
        assertTrue(server.requests().toString().contains(PID));
    }

    @Test
    public void showAndSetCallbackDeliverTheEventsAndTheShowCallbackEndsOnClose() {
        AppOpenAds.init(app, PID, "token-1", "test_app_key", null, null);
        loadAd();
        // With no ad on screen, closing leaves the front activity running.
        AppOpenAds.closeAppOpenAds(PID);
        assertFalse(controller.get().isFinishing());

        // showAppOpenAds starts the show without any foreground change, and the callback passed
        // here gets its events.
        AppOpenAds.showAppOpenAds(recorder("show"));
        ActivityController<VastPlayerActivity> player = play(shadowOf(app).getNextStartedActivity());
        shadowOf((VideoView) player.get().findViewById(R.id.nox_vast_video)).getOnPreparedListener().onPrepared(null);
        player.pause().stop().destroy();
        // The callback set now takes over for the next foreground show; its video is never
        // prepared, so it gets no impression.
        AppOpenAds.setAppOpenAdCallback(recorder("set"));
        play(foreground()).pause().stop().destroy();

        // The show callback ends with its close, and the later show reports only to the callback
        // set afterwards.
        assertEquals("[show:willShow, show:impression, show:closed, set:willShow, set:closed]", events.toString());
    }

    @Test
    public void initSingleProcessWithoutSettingsShowsOnItsOwnForegroundWatch() {
        AppOpenAds.initSingleProcess(app, PID, "token-1", "test_app_key", null, recorder("single"));
        loadAd();

        // Even with null settings, initSingleProcess watches the foreground itself and starts the
        // bridge on return.
        assertEquals(AppOpenAdsBridgeActivity.class.getName(), foreground().getComponent().getClassName());
        assertEquals("[single:willShow]", events.toString());
    }

    @Test
    public void anEmptyTokenOrAppKeyIsReportedAndStopsTheStart() {
        try {
            AppOpenAds.init(app, PID, "", "test_app_key", null, null);
            fail();
        } catch (NullPointerException expected) {
            // ParamCheck reports, then the start is stopped
        }
        // Cleared again so the second start builds its own manager.
        AppOpenAdsManager.instance = null;
        try {
            AppOpenAds.initSingleProcess(app, PID, "token-1", null, null, null);
            fail();
        } catch (NullPointerException expected) {
            // same for the single-process start
        }
        // Each start logs the failed param check under this tag before the exception ends it, so
        // two such lines are expected.
        assertEquals(2, ShadowLog.getLogsForTag("TelnonoAds").stream().filter(l -> l.msg.contains("param check failed")).count());
    }

    @Test
    public void theForegroundShowObeysTheSwitchesTheFullScreenFlagAndTheActivityScopes() {
        AppOpenAds.AppOpenAdsSettings settings = new AppOpenAds.AppOpenAdsSettings();
        AppOpenAds.init(app, PID, "token-1", "test_app_key", settings, null);
        // A running task with Activity on top gives the scope checks the activity the app came
        // back to.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        loadAd();

        // Either enable switch, the flag or the supplier, blocks the show on its own.
        AppOpenAds.setAppOpenAdsEnable(false);
        assertNull(foreground());
        AppOpenAds.setAppOpenAdsEnable(true);
        AppOpenAds.setAppOpenAdsEnable(() -> false);
        assertNull(foreground());
        AppOpenAds.setAppOpenAdsEnable(() -> true);
        // While a full-screen ad is marked as showing, the app-open ad is not started.
        AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
        assertNull(foreground());
        settings.setActivityPackageNameScope("android.app");
        // Once the package scope names the package of the top activity, the show goes ahead and
        // the full-screen flag reads false afterwards.
        assertTrue(foreground() != null && !AppOpenAdsManager.getInstance().isFullScreenAdShowing());

        // A forbidden activity blocks the show even inside the package scope.
        settings.setActivityForbiddenScope(Activity.class);
        assertNull(foreground());
        // An extra allow list that leaves out the top activity blocks it as well.
        settings.setExtraActivityAllowScope("com.example.Other");
        assertNull(foreground());
        // Naming the top activity in the allow scope lets the show through.
        settings.setActivityAllowScope(Activity.class);
        assertTrue(foreground() != null);

        // an unknown top activity is in no list and no package scope
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        assertNull(foreground());
        // Emptying both allow lists removes that limit, so the unknown top activity passes again.
        settings.setActivityAllowScope().setExtraActivityAllowScope();
        assertTrue(foreground() != null);
        // The full-screen flag still blocks the show at this point.
        AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
        assertNull(foreground());
    }

    @Test
    public void afterAShowTheIntervalOrTheChanceCountHoldsTheNextOne() {
        AppOpenAds.init(app, PID, "token-1", "test_app_key", null, null);
        loadAd();
        // With an interval of 3600, the foreground after this one show is held.
        remoteConfig(3600, 0);
        play(foreground()).pause().stop().destroy();
        assertNull(foreground());

        // With no interval and a chance count of 2, the first return is still held and only the
        // next one shows; availability reads false in between.
        remoteConfig(0, 2);
        assertNull(foreground());
        assertFalse(AppOpenAds.isAppOpenAdsAvailable());
        assertTrue(foreground() != null);
    }

    /**
     * Writes the switch, the interval and the chance count as remote-config defaults; tests call
     * it after init and later shows follow the new values.
     */
    private void remoteConfig(int interval, int times) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("telnono_offline_enable", true);
        defaults.put("telnono_app_open_interval", interval);
        defaults.put("telnono_app_open_times", times);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
    }

    /** The activity is in front while the app-open ad is fetched and cached. */
    private void loadAd() {
        controller.setup();
        AdTestSupport.waitFor(AppOpenAds::isAppOpenAdsAvailable);
        // Drains every activity start recorded so far, so foreground() sees only the start its own
        // return causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // an ad cached by an earlier test was already shown on the first start
        }
        // Events from loading are dropped so each test asserts only what follows.
        events.clear();
    }

    /** The app goes to the background and back; returns the screen it then starts, if any. */
    private Intent foreground() {
        // Pause and stop send the app to the background, restart and resume bring it back, and
        // idling the main looper runs what was posted on the return.
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The bridge shows the cached VAST ad: its player comes up. */
    private ActivityController<VastPlayerActivity> play(Intent bridge) {
        // The bridge is set up from the foreground intent and posts the player start; it is torn
        // down before the player is built from that intent.
        ActivityController<AppOpenAdsBridgeActivity> bridgeScreen = Robolectric.buildActivity(AppOpenAdsBridgeActivity.class, bridge).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(app).getNextStartedActivity();
        bridgeScreen.pause().stop().destroy();
        return Robolectric.buildActivity(VastPlayerActivity.class, player).setup();
    }

    /**
     * Each callback appends name:event, so the order across several callbacks shows in one list.
     */
    private AppOpenAdCallback recorder(final String name) {
        return new AppOpenAdCallback() {
            @Override
            public void onAdWillShow() {
                events.add(name + ":willShow");
            }

            @Override
            public void onAdShowError(int code, String msg) {
                events.add(name + ":error " + msg);
            }

            @Override
            public void onAdImpression() {
                events.add(name + ":impression");
            }

            @Override
            public void onAdClosed() {
                events.add(name + ":closed");
            }

            @Override
            public void onAdClick() {
                events.add(name + ":click");
            }
        };
    }
}
