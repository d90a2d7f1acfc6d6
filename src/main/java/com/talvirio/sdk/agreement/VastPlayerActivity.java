/*
 * Takes the ad, show type and listener that AgreementManager left in its package-visible fields.
 * It registers itself as the manager's player, so resume and pause reach it, and plays the media
 * file in a VideoView. Listener calls follow playback: onImpression once when the media is
 * prepared, and onMediaFinish then possibly onEndCardShow on completion. A play error sends
 * onShowError and finishes, any tap sends onClick, and destruction sends onClose while this is
 * still the registered player.
 */
package com.talvirio.sdk.agreement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.core.util.AdClickOpener;
import com.talvirio.sdk.log.AdLogger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Full-screen player of the VAST ad that AgreementManager shows: plays its media file, then shows
 * the companion image as end card (an audio ad shows it from the start). A tap opens the ad's
 * click target; the close button or back ends the ad.
 */
public class VastPlayerActivity extends Activity {

    private VastEntity vastEntity;
    private AgreementShowListener listener;
    private VideoView videoView;
    private ImageView endCardView;
    /**
     * Guards onImpression so it fires at most once, even if the prepared callback runs again.
     */
    private boolean impressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgreementManager manager = AgreementManager.getInstance();
        vastEntity = manager.showingEntity;
        listener = manager.showListener;
        // Nothing to play when started without AgreementManager.show having set these fields. The
        // activity closes at once, and onDestroy reports nothing because it never registered.
        if (vastEntity == null || listener == null) {
            finish();
            return;
        }
        // Registering before playback lets AgreementManager.resume and pause reach this player.
        // onDestroy clears the registration.
        manager.player = this;
        setContentView(R.layout.nox_activity_vast_player);
        videoView = findViewById(R.id.nox_vast_video);
        endCardView = findViewById(R.id.nox_vast_end_card);
        findViewById(R.id.nox_vast_close).setOnClickListener(v -> finish());
        videoView.setOnClickListener(v -> onAdClick());
        endCardView.setOnClickListener(v -> onAdClick());
        // An audio ad shows its companion image from the start while the sound plays. No
        // onEndCardShow is sent for this early display.
        if (manager.showingType == AgreementManager.TYPE_AUDIO) {
            showEndCard();
        }
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (!impressed) {
                impressed = true;
                listener.onImpression();
            }
        });
        videoView.setOnCompletionListener(mediaPlayer -> {
            listener.onMediaFinish();
            // onEndCardShow fires only when a companion image address exists.
            if (showEndCard()) {
                listener.onEndCardShow();
            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own. Finishing then leads to onClose in onDestroy.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            listener.onShowError(what, "media play error:" + extra);
            finish();
            return true;
        });
        videoView.setVideoPath(vastEntity.getCurrentMediaFile().getMediaFile());
        videoView.start();
    }

    /**
     * Called by AgreementManager only while this activity is the registered player.
     */
    void resumeMedia() {
        videoView.start();
    }

    void pauseMedia() {
        videoView.pause();
    }

    /** Shows the companion image, from its cached file or its address; false when there is none. */
    private boolean showEndCard() {
        final String image = vastEntity.getCurrentCompanionAd().getImgUrl();
        if (TextUtils.isEmpty(image)) {
            return false;
        }
        endCardView.setVisibility(View.VISIBLE);
        // A local cached file is decoded on the UI thread. Anything else is fetched as a URL on a
        // new thread, because Android forbids network access on the main thread. The bitmap is
        // posted back to the UI thread, since views may only change there.
        if (new File(image).isFile()) {
            endCardView.setImageBitmap(BitmapFactory.decodeFile(image));
        } else {
            new Thread(() -> {
                try (InputStream in = new URL(image).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    runOnUiThread(() -> endCardView.setImageBitmap(bitmap));
                } catch (Exception e) {
                    // A failed download leaves the end card visible but blank, and playback is
                    // unaffected.
                    AdLogger.log("[VastPlayerActivity] end card load failed:" + e);
                }
            }).start();
        }
        // True as soon as an address exists, even if a later download fails.
        return true;
    }

    private void onAdClick() {
        // A click target exists only for ads parsed by AgreementManager. Otherwise onClick still
        // fires with null, and nothing is opened.
        String clickThrough = AgreementManager.getClickThrough(vastEntity);
        listener.onClick(clickThrough);
        if (!TextUtils.isEmpty(clickThrough)) {
            AdClickOpener.open(this, new OnAdClickOpenListener() {
                @Override
                public void openSuccess() {
                    AdLogger.log("[VastPlayerActivity] open click url success");
                }

                @Override
                public void openFailed(int code, String msg) {
                    AdLogger.log("[VastPlayerActivity] open click url failed code:" + code + ",message:" + msg);
                }
            }, 10, clickThrough);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AgreementManager manager = AgreementManager.getInstance();
        // Only the registered player sends onClose. If another player has registered since, this
        // older one's destruction is silent and leaves the newer registration intact.
        if (manager.player == this) {
            manager.player = null;
            listener.onClose();
        }
    }
}
