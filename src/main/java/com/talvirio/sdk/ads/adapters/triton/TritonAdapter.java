/*
 * Mediation adapter that loads audio ads from the Triton ad server and plays them with Android's
 * MediaPlayer. init stores a station config when none exists. loadAudioAd builds a preroll audio
 * request from that config and, when a loaded bundle's mime type starts with "audio", files the
 * bundle under the caller's adId. showAudioAd looks that bundle up and streams its url, firing the
 * impression once playback starts. On completion or error it releases the player and drops both
 * map entries, and resumeAd and pauseAd act on the player stored under the same adId.
 */
package com.talvirio.sdk.ads.adapters.triton;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.tritondigital.ads.Ad;
import com.tritondigital.ads.AdLoader;
import com.tritondigital.ads.AdRequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Audio ad adapter keyed by adId: loaded ad bundles and their players share the same key, so
 * one key holds at most one ad and one player.
 */
public class TritonAdapter extends AbstractAdapter implements MediationAudioAd {

    /**
     * Loaded bundles waiting to be played, keyed by adId; an entry is removed only when its
     * playback completes or fails with an error.
     */
    private Map<String, Bundle> audioAds = new HashMap<>();
    /**
     * Players that are preparing or playing, keyed by adId; a player goes in only after
     * prepareAsync returns, so a player whose setup threw is never stored.
     */
    private Map<String, MediaPlayer> audioPlayers = new HashMap<>();

    public TritonAdapter(String adapterName) {
        super(adapterName);
    }

    /**
     * Returns an adapter only when ConfigCheckHelper reports the Triton AdLoader class; otherwise
     * it returns null, which callers must expect.
     */
    public static TritonAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.tritondigital.ads.AdLoader")) {
            return new TritonAdapter(adapterName);
        } else {
            return null;
        }
    }

    /**
     * A config that is already set, by the app or by an earlier init, is never overwritten, so the
     * first ad unit's source id stays the station.
     */
    @Override
    protected void init(Context context, AdUnitEntity entity, OnVideoPlacementAvailableListener listener) {
        // the placement's ad unit names the station, unless the app has set a config
        if (TritonAudioConfigManager.getAudioConfig() == null) {
            TritonAudioConfigManager.setConfig(new TritonAudioConfig.Builder().setStationId(entity.getSourceId()).build());
        }
    }

    /**
     * Fails at once through loadListener when there is no config or no station id; otherwise the
     * result arrives later through the AdLoader callbacks below.
     */
    @Override
    public void loadAudioAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnit, AdSize adSize, OnAudioLoadListener loadListener) {
        errorLog("loadAudioAd load start");

        TritonAudioConfig audioConfig = TritonAudioConfigManager.getAudioConfig();
        if (audioConfig == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "can not find triton config,please set config first.");
            }

            return;
        }

        String stationId = audioConfig.getStationId();
        String host = audioConfig.getHost();
        Bundle extraParams = audioConfig.getExtraParams();

        // TextUtils.isEmpty treats null and "" the same, so both fail here.
        if (TextUtils.isEmpty(stationId)) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "missing station id.");
            }

            return;
        }

        AdLoader adLoader = new AdLoader();
        AdLoader.AdLoaderListener adLoaderListener = new AdLoader.AdLoaderListener() {
            @Override
            public void onAdLoaded(AdLoader adLoader, Bundle bundle) {
                // An empty bundle counts as no fill, the same as a null one.
                if (bundle == null || bundle.isEmpty()) {
                    errorLog("loadAudioAd onLoadFailed no ad");
                    if (loadListener != null) {
                        loadListener.onLoadFailed(-1, "no ad");
                    }

                    return;
                }

                String audioType = bundle.getString("mime_type");
                // Only audio mime types pass: for example "audio/mpeg" is accepted, while
                // "video/mp4" or a missing type fails with "no ad".
                if (TextUtils.isEmpty(audioType) || !audioType.startsWith("audio")) {
                    errorLog("loadAudioAd onLoadFailed no ad");
                    if (loadListener != null) {
                        loadListener.onLoadFailed(-1, "no ad");
                    }

                    return;
                }

                errorLog("loadAudioAd onLoadSuccess");

                // A second successful load under the same adId replaces the earlier bundle.
                audioAds.put(adId, bundle);

                if (loadListener != null) {
                    // The success callback carries no ad object; the stored bundle is found later
                    // through adId.
                    loadListener.onLoadSuccess(null);
                }
            }

            @Override
            public void onAdLoadingError(AdLoader adLoader, int errorCode) {

                errorLog("loadAudioAd onLoadFailed code:" + errorCode);

                if (loadListener != null) {
                    // Triton's error code is passed on unchanged, unlike the -1 used for the local
                    // failures.
                    loadListener.onLoadFailed(errorCode, "audio load failed");
                }
            }
        };

        // The listener is attached before load is called so that the callbacks above receive this
        // request's result.
        adLoader.setListener(adLoaderListener);

        AdRequestBuilder adRequestBuilder = new AdRequestBuilder(context);
        adRequestBuilder.resetQueryParameters();
        adRequestBuilder.setHost(host);
        adRequestBuilder.addQueryParameter("at", "audio");
        adRequestBuilder.addQueryParameter("type", "preroll");
        adRequestBuilder.addQueryParameter("stn", stationId);

        // Forward extra params as typed query parameters; fall back to the string form on failure
        if (extraParams != null && !extraParams.isEmpty()) {
            // Null values are skipped, and values of any type other than the six checked below add
            // nothing; the string fallback runs only when a typed add throws.
            for (String k : extraParams.keySet()) {
                Object v = extraParams.get(k);

                if (v == null) {
                    continue;
                }

                try {
                    if (v instanceof Boolean) {
                        adRequestBuilder.addQueryParameter(k, (Boolean) v);
                    } else if (v instanceof String) {
                        adRequestBuilder.addQueryParameter(k, (String) v);
                    } else if (v instanceof Integer) {
                        adRequestBuilder.addQueryParameter(k, (Integer) v);
                    } else if (v instanceof Long) {
                        adRequestBuilder.addQueryParameter(k, (Long) v);
                    } else if (v instanceof Double) {
                        adRequestBuilder.addQueryParameter(k, (Double) v);
                    } else if (v instanceof Float) {
                        adRequestBuilder.addQueryParameter(k, (Float) v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adRequestBuilder.addQueryParameter(k, String.valueOf(v));
                }
            }
        }

        adLoader.load(adRequestBuilder.build());
    }

    /**
     * Returns null when adId has no loaded bundle.
     */
    private Bundle getAudioAd(String adId) {
        if (audioAds.containsKey(adId)) {
            return audioAds.get(adId);
        }

        return null;
    }

    /**
     * Called from the player's completion and error callbacks. Dropping the bundle makes
     * isAudioAdAvailable false, and the player is released. The two-argument remove deletes the
     * map entry only while it still maps to this player, so a newer player under the same adId is
     * kept.
     */
    private void clearShowedAudioAd(String adId, MediaPlayer player) {
        audioAds.remove(adId);

        if (player != null) {
            player.release();
        }

        audioPlayers.remove(adId, player);
    }

    /**
     * The bundle stays in audioAds while it plays, so a second show during playback creates
     * another player, and that player replaces the map entry used by resumeAd and pauseAd.
     */
    @Override
    public void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener listener) {
        errorLog("showAudioAd show start");
        MediaPlayer mp = null;
        try {
            final String key = audioAd.getAdId();
            final Bundle bundle = getAudioAd(key);
            if (bundle == null || bundle.isEmpty()) {
                if (listener != null) {
                    listener.onAudioError(-1, "no ad");
                }

                return;
            }

            String adUrl = bundle.getString("url");
            if (TextUtils.isEmpty(adUrl)) {
                if (listener != null) {
                    listener.onAudioError(-1, "ad url missing");
                }
                return;
            }

            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Completion and error both clear state before notifying, so isAudioAdAvailable
            // already reads false inside onAudioClose or onAudioError.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    clearShowedAudioAd(key, mediaPlayer);
                    if (listener != null) {
                        listener.onAudioClose();
                    }
                }
            });

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    clearShowedAudioAd(key, mediaPlayer);
                    if (listener != null) {
                        listener.onAudioError(-1, "play error");
                    }

                    // Returning true marks the error as handled, so MediaPlayer does not call the
                    // completion listener as well.
                    return true;
                }
            });

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback starts only once asynchronous preparation has finished; the
                    // impression is then tracked with the loaded bundle.
                    mediaPlayer.start();

                    Ad.trackImpression(bundle);
                    
                    if (listener != null) {
                        listener.onAudioImpression();
                    }
                }
            });

            mp.setDataSource(adUrl);
            mp.prepareAsync();

            // Reached only when setDataSource and prepareAsync return without throwing; the catch
            // releases a player that never reached the map.
            audioPlayers.put(key, mp);
        } catch (Exception e) {
            e.printStackTrace();
            // mp is still null when the failure happened before the player was created, for
            // example in audioAd.getAdId().
            if (mp != null) {
                mp.release();
            }
            if (listener != null) {
                listener.onAudioError(-1, "play exception");
            }
        }
    }

    @Override
    public void setDebugMode(Context context, AdUnitEntity adUnit, boolean debugMode) {
        super.setDebugMode(context, adUnit, debugMode);
    }

    @Override
    public boolean isAudioAdAvailable(String adId) {
        // True while a non-empty bundle is stored under adId; this stays true during playback and
        // turns false once playback completes or fails with an error.
        Bundle bundle = getAudioAd(adId);
        if (bundle != null && !bundle.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    private MediaPlayer getAudioPlayer(String adId) {
        if (audioPlayers.containsKey(adId)) {
            return audioPlayers.get(adId);
        }

        return null;
    }

    /**
     * Does nothing for an adId with no player; exceptions such as MediaPlayer's
     * IllegalStateException are printed and swallowed.
     */
    @Override
    public void resumeAd(String adId) {
        try {
            MediaPlayer player = getAudioPlayer(adId);
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pauseAd(String adId) {
        try {
            MediaPlayer player = getAudioPlayer(adId);
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getAdapterVersion() {
        // Reports the version name from this adapter's BuildConfig.
        return BuildConfig.VERSION_NAME;
    }
}
