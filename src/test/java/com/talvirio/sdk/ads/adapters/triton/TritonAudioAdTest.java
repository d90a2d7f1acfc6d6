/*
 * Tests the audio ad against a local server. Loading fetches a VAST answer and reports success,
 * and showing starts the VAST player activity, whose video view plays the media file the answer
 * names. The ad's onPause and onResume drive that video view, and a click and the player's
 * teardown come back through the show listener. The second test shows before any load and then
 * loads from a path the server does not serve, checking both error codes.
 */
package com.talvirio.sdk.ads.adapters.triton;

import static com.talvirio.sdk.ads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.VideoView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.VastPlayerActivity;
import com.talvirio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TritonAudioAdTest {

    private StubServer server;
    private Activity activity;
    /**
     * Load and show listeners append to this one list, so the order of all events is asserted
     * together.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsTheTestVastAndPlaysItsMedia() throws Exception {
        TritonAudioAd ad = new TritonAudioAd();
        ad.loadAudioAd(new AgreementAdSize(320, 50), loader());
        // The load answer arrives off the main thread; waitFor idles the looper until the listener
        // has fired.
        waitFor(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());
        // The request line holds the scenario and station query the loader sends.
        assertTrue(server.requests().contains("GET /ondemand/ars?scenario=vast-multiple-media&stn=nox123"));

        ad.showAudioAd(activity, shower());
        // The show only records an activity start; the player is built from that intent so it
        // really runs.
        ActivityController<VastPlayerActivity> player = Robolectric.buildActivity(VastPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        VideoView video = player.get().findViewById(R.id.nox_vast_video);
        ShadowVideoView media = shadowOf(video);
        // The player got the media URL from the VAST answer, resolved against the server address.
        assertEquals(server.url("files/audio.wav"), media.getVideoPath());
        media.getOnPreparedListener().onPrepared(null);
        // ad.onPause and onResume act on the player's video view, as the shadow's state shows.
        ad.onPause();
        assertEquals(ShadowVideoView.PAUSE, media.getCurrentVideoState());
        ad.onResume();
        assertEquals(ShadowVideoView.START, media.getCurrentVideoState());
        video.performClick();
        // Tearing the player down and idling the main looper delivers the close callback after the
        // click.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[loaded, show, click, close]", events.toString());
    }

    @Test
    public void showBeforeLoadAndAServerErrorFail() throws Exception {
        TritonAudioAd ad = new TritonAudioAd();
        // Showing before any load fails at once with code 122.
        ad.showAudioAd(activity, shower());
        // The address now points at a path the server does not serve, so the load gets an error
        // answer.
        System.setProperty(StubServer.URL_PROPERTY, server.url("none/"));
        ad.loadAudioAd(null, loader());
        // Both failures must arrive, the show error first because it was reported right away.
        waitFor(() -> events.size() == 2);

        assertEquals("[show error 122 ad source missing, load error 123 null exception]", events.toString());
        // The request still goes out, under the changed base path.
        assertTrue(server.requests().contains("GET /none/ondemand/ars?scenario=vast-multiple-media&stn=nox123"));
    }

    private OnTritonAudioAdLoadListener loader() {
        return new OnTritonAudioAdLoadListener() {
            @Override
            public void onLoadSuccess() {
                events.add("loaded");
            }

            @Override
            public void onLoadFailed(int code, String error) {
                events.add("load error " + code + " " + error);
            }
        };
    }

    private OnTritonAudioAdShowListener shower() {
        return new OnTritonAudioAdShowListener() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onClose() {
                events.add("close");
            }

            @Override
            public void onShowError(int code, String error) {
                events.add("show error " + code + " " + error);
            }

            @Override
            public void onClick() {
                events.add("click");
            }
        };
    }
}
