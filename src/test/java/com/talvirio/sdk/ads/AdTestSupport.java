package com.talvirio.sdk.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the ads jobs share: the server stand-in and the SDK started on an activity, as
 * the app does, and ways to wait, switch and watch.
 */
public abstract class AdTestSupport {

    protected StubServer server;
    protected Activity activity;
    protected String base;

    @Before
    public void startSdk() throws Exception {
        // remote config as on a fresh install (other tests switch offline ads or bidding on)
        FirebaseRemoteConfig.getInstance().reset();
        server = StubServer.start();
        // base is the URL the SDK is pointed at, read from the property that tests also change.
        base = System.getProperty(StubServer.URL_PROPERTY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Telnono.getInstance().init(activity, "token-1", "test_app_key");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sets the active network (null: none) and returns the one before. */
    protected NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        // Only the shadow's active network changes, and the SDK sees it through
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return before;
    }

    /** Turns the remote-config switches on, as the console would. */
    public static void switchOn(String... keys) {
        Map<String, Object> values = new HashMap<>();
        for (String key : keys) {
            // Stored as the string "true", the way the console sends values.
            values.put(key, "true");
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /** How many requests the server got whose line holds all the texts. */
    protected long requests(String... texts) {
        // A request counts only when it holds every text, so with no texts every request counts.
        return server.requests().stream().filter(r -> {
            for (String text : texts) {
                if (!r.contains(text)) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    /** Network answers and downloads come on other threads and are posted to the main looper. */
    public static void waitFor(BooleanSupplier done) {
        // Waits at most 10000 ms and idles the main looper every 20 ms so that posted answers can
        // run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends without the final assert.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Checked once more after the loop, so a condition first met on the last idle still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Writes down what a cache call or a show reports. */
    public static class Events extends ArrayList<String> implements OnAdCacheStartListener, OnInterstitialShowListener,
            OnBannerShowListener, OnRewardedVideoShowListener, OnNativeShowListener {
        public void startFailed(int code, String msg) {
            add("failed " + code + " " + msg);
        }

        public void onInterstitialImpression() {
            add("impression");
        }

        public void onInterstitialClick() {
            add("click");
        }

        public void onInterstitialClose() {
            add("close");
        }

        public void onInterstitialError(int code, String msg) {
            add("error " + code + " " + msg);
        }

        public void onBannerImpression() {
            add("impression");
        }

        public void onBannerClick() {
            add("click");
        }

        public void onBannerError(int code, String msg) {
            add("error " + code + " " + msg);
        }

        public void onRewardedVideoStart() {
            add("start");
        }

        public void onRewardedVideoPlaying() {
            add("playing");
        }

        public void onRewardedVideoFinish() {
            add("finish");
        }

        public void onRewardedVideoRewarded(String rewardItem) {
            add("reward " + rewardItem);
        }

        public void onRewardedVideoError(int code, String msg) {
            add("error " + code + " " + msg);
        }

        public void onRewardedVideoClick() {
            add("click");
        }

        public void onRewardedVideoClose() {
            add("close");
        }

        public void onTemplateImpression() {
            add("impression");
        }

        public void onTemplateClick() {
            add("click");
        }

        public void onTemplateError(int code, String msg) {
            add("error " + code + " " + msg);
        }
    }
}
