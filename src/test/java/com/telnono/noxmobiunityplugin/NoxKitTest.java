/*
 * Exercises NoxKit, the object Unity calls, with a TelnonoSDKUnityPlugin activity set as
 * UnityPlayer.currentActivity. setUp resets FirebaseRemoteConfig and registers a remote config
 * listener and a Facebook login listener, and both append readable strings to heard. heard() idles
 * the main looper so posted callbacks land, then returns and clears the list, so each check sees
 * only new answers. The tests cover remote config defaults, fetch and activate, analytics and
 * Adjust events, login failures and the forced crash.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telnono.sdk.kit.TelnonoKit;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The kit's jobs as Unity calls them on NoxKit, with the Unity activity running. */
@RunWith(RobolectricTestRunner.class)
public class NoxKitTest {
    /**
     * Filled by the listeners registered in setUp and read only through heard().
     */
    private final List<String> heard = new ArrayList<>();
    private final NoxKit kit = NoxKit.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        // Resets remote config so each test starts without values set by an earlier one.
        FirebaseRemoteConfig.getInstance().reset();
        activity = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class).setup().get();
        // Makes the plugin activity Unity's current activity before any kit call.
        UnityPlayer.currentActivity = activity;
        kit.registerRCCallback(new RCListener() {
            public void onActivated(boolean success, String message) {
                heard.add("activated " + success + " " + message);
            }

            public void onFetched(int status, String message) {
                heard.add("fetched " + status + " " + message);
            }

            public void onFetchAndActivated(int status, String message) {
                heard.add("fetchAndActivated " + status + " " + message);
            }
        });
        kit.registerFacebookCallback(new LoginListener() {
            public void onSuccess() {
                heard.add("login");
            }

            public void onFailed(String message) {
                heard.add("failed " + message);
            }

            public void onLogOut() {
                heard.add("logout");
            }
        });
    }

    private List<String> heard() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(heard);
        heard.clear();
        return copy;
    }

    @Test
    public void remoteConfigGivesDefaultsThenTheActivatedFetch() {
        // Defaults given as one JSON object: welcome_text and max_level feed the plain getters,
        // and saved feeds the game-string getter.
        kit.setRCDefault("{\"welcome_text\":\"Hi\",\"max_level\":7,\"event_banner\":7,\"saved\":\"first\"}");
        assertEquals("Hi", kit.rCStringValueForKey("welcome_text"));
        assertEquals(7, kit.rCNumberValueForKey("max_level"));
        assertEquals("first", kit.rCGameStringValueForKey("saved"));

        // A fetch alone changes nothing readable: welcome_text still gives the default "Hi" until
        // activation.
        kit.rCFetch();
        assertEquals(Arrays.asList("fetched 0 success"), heard());
        assertEquals("Hi", kit.rCStringValueForKey("welcome_text"));
        kit.rCActivate();
        assertEquals(Arrays.asList("activated true success"), heard());
        // Once activated, the fetched values win over the defaults: "Welcome back!" and 42.
        assertEquals("Welcome back!", kit.rCStringValueForKey("welcome_text"));
        assertEquals(42, kit.rCNumberValueForKey("max_level"));
        assertEquals(7, kit.rCNumberValueForKey("event_banner")); // "spring_sale" is no number: the default
        // nothing newer was fetched
        kit.rCActivate();
        assertEquals(Arrays.asList("activated false success"), heard());

        // a game string keeps its first value, a plain string follows the config
        kit.setRCDefault("{\"saved\":\"second\"}");
        assertEquals("second", kit.rCStringValueForKey("saved"));
        assertEquals("first", kit.rCGameStringValueForKey("saved"));
        // a malformed JSON leaves the defaults as they are
        kit.setRCDefault("{saved:");
        assertEquals("second", kit.rCStringValueForKey("saved"));

        // After a reset, a single fetchAndActivate both fetches and applies, so event_banner now
        // reads the fetched "spring_sale".
        FirebaseRemoteConfig.getInstance().reset();
        kit.rCFetchAndActivate();
        assertEquals(Arrays.asList("fetchAndActivated 0 success"), heard());
        assertEquals("spring_sale", kit.rCStringValueForKey("event_banner"));
    }

    @Test
    public void failedFetchesReachUnityAsFailed() {
        // Points the fetch at a file that does not exist, so both fetches report status 2. The
        // property is cleared in finally so later tests fetch normally.
        System.setProperty("firebase.remoteconfig.file", "stubs/no-such-config.json");
        try {
            kit.rCFetch();
            kit.rCFetchAndActivate();
            List<String> results = heard();
            assertEquals(2, results.size());
            assertTrue(results.get(0), results.get(0).startsWith("fetched 2 failed msg:"));
            assertTrue(results.get(1), results.get(1).startsWith("fetchAndActivated 2 failed. msg:"));
            // With no defaults and nothing activated, the string getter returns an empty string.
            assertEquals("", kit.rCStringValueForKey("welcome_text"));
        } finally {
            System.clearProperty("firebase.remoteconfig.file");
        }
    }

    @Test
    public void eventsGoToTheirChannelAndPropertiesToFirebase() {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // Events logged before this point are counted so only this test's events are checked.
        int firebaseEvents = firebase.events.size();
        kit.firebaseLogEvent("level_up", "{\"level\":3,\"mode\":\"hard\"}");
        kit.adjustLogEvent("abc123");
        // Malformed JSON parameters drop the event, so only level_up reaches Firebase and nothing
        // named broken reaches Adjust.
        kit.firebaseLogEvent("broken", "{level:");

        assertEquals(firebaseEvents + 1, firebase.events.size());
        assertEquals("level_up", firebase.events.get(firebaseEvents).first);
        // The numeric level 3 is read back as the string "3".
        assertEquals("3", firebase.events.get(firebaseEvents).second.getString("level"));
        assertEquals("abc123", Adjust.events.get(Adjust.events.size() - 1));
        assertFalse(Adjust.events.contains("broken"));

        kit.setUserProperty("tier", "gold");
        assertEquals("gold", firebase.userProperties.get("tier"));
    }

    /**
     * Starts the login, then answers the activity it started for result with the given code and
     * data.
     */
    private void loginAnswers(int resultCode, Intent data) {
        kit.facebookLogin();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void cancelledOrTokenlessLoginFails() {
        // Logs out first and discards that callback, so only the login answers are checked.
        kit.facebookLogout();
        heard();
        loginAnswers(Activity.RESULT_CANCELED, null);
        loginAnswers(Activity.RESULT_OK, new Intent());
        // RESULT_CANCELED gives "Canceled"; RESULT_OK with an empty Intent carries no access token
        // and fails.
        assertEquals(Arrays.asList("failed Canceled", "failed Login failed: the result has no access token"), heard());
        assertFalse(kit.facebookIsLogin());
        // a result that is not the login's is not answered
        TelnonoKit.getInstance().onActivityLoginResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(0, heard().size());
    }

    @Test(expected = RuntimeException.class)
    public void forceACrashThrows() {
        kit.forceACrash();
    }
}
