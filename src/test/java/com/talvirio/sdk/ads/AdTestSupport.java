package com.talvirio.sdk.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.stub.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waiting and switches shared by the tests of the ads jobs. */
public final class AdTestSupport {

    private AdTestSupport() {
    }

    /** Turns the remote-config switches on, as the console would. */
    public static void switchOn(String... keys) {
        Map<String, Object> values = new HashMap<>();
        for (String key : keys) {
            values.put(key, "true");
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /** How many requests the server got whose line holds all the texts. */
    public static long requests(StubServer server, String... texts) {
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

    /** Writes down what a show reports. */
    public static class Events extends ArrayList<String> implements OnInterstitialShowListener, OnBannerShowListener {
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
    }
}
