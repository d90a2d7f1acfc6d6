/*
 * Connects the mediation layer's audio ad calls to a single PlayOn AdUnit for the whole adapter.
 * init starts PlayOnManager once with the network app id. loadAudioAd creates the shared AdUnit on
 * its first call and reports success only if that unit already has an ad available. showAudioAd
 * stores the caller's show listener and marks a show in progress. The AdUnit's listener then
 * forwards impression, click, reward and close to whichever show listener was stored last. The
 * order is init, then a load that creates the unit, then a show; without the unit, a show fails
 * with "third source error".
 */
package com.talvirio.sdk.ads.adapters.odeeo;

import android.app.Activity;
import android.content.Context;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.playon.bridge.AdUnit;
import com.playon.bridge.PlayOnManager;

import java.util.HashMap;
import java.util.Map;

public class OdeeoAdapter extends AbstractAdapter implements
        MediationAudioAd {


    /**
     * Set to true when a load finds an ad available and cleared only in onClose.
     */
    private boolean hasLoad = false;

    private Map<String, AdUnit> audioAdMap = new HashMap();
    private Map<String, OnAudioShowListener> audioShowListenerMap = new HashMap();
    private Map<String, Boolean> hasCallback = new HashMap<>();
    private String currentLoadAdId;
    private String currentShowId;
    /**
     * Created by the first load that passes both guards and reused by every later load and show;
     * the adId arguments do not pick a unit.
     */
    private AdUnit adUnit;

    /**
     * Paired with audioShowTime: a show started more than SHOW_OVER_TIME (180000 ms) ago no longer
     * counts as in progress.
     */
    private boolean isAudioShowing = false;

    private long audioShowTime = 0;

    // after this time a pending "showing" state is considered stale
    private static final long SHOW_OVER_TIME = 3 * 60 * 1000;

    public OdeeoAdapter(String name) {
        super(name);
    }

    /**
     * Returns null when the PlayOn SDK class is missing, so callers must handle a null adapter.
     */
    public static OdeeoAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.playon.bridge.PlayOnManager")) {
            return new OdeeoAdapter(adapterName);
        } else {
            return null;
        }
    }

    @Override
    protected void init(Context context, AdUnitEntity source, OnVideoPlacementAvailableListener placementAvailableListener) {
        // The guard keeps repeated init calls from initialising PlayOn again; the context must be
        // an Activity or the cast throws.
        if (!PlayOnManager.getInstance().isInitialized()) {
            PlayOnManager.getInstance().initialize((Activity) context, source.getNetworkAppId());
        }

    }

    private boolean hasCallback(String adId) {
        if (hasCallback.containsKey(adId)) {
            Boolean isCallback = hasCallback.get(adId);
            if (isCallback != null) {
                return isCallback;
            }
        }
        return false;
    }

    @Override
    public void loadAudioAd(Context context, String placementId, String tag, String adId, AdUnitEntity source, AdSize adSize, OnAudioLoadListener onAudioLoadListener) {


        errorLog("loadAudioAd start");
        // Checked first, so every load before init fails with code -1 "not init" and no AdUnit is
        // created.
        if (!PlayOnManager.getInstance().isInitialized()) {
            errorLog("loadAudioAd not init");
            if (onAudioLoadListener != null) {
                onAudioLoadListener.onLoadFailed(-1, "not init");
            }
            return;
        }

        // A loaded ad that is never shown keeps this flag set, which blocks every later load on
        // this adapter; a show that never closes blocks them only until SHOW_OVER_TIME.
        if (hasLoad && !(isAudioShowing && System.currentTimeMillis() - audioShowTime > SHOW_OVER_TIME)) {
            errorLog("loadAudioAd has loaded");
            if (onAudioLoadListener != null) {
                onAudioLoadListener.onLoadFailed(-1, "has loaded");
            }
            return;
        }

        currentLoadAdId = adId;
        // The listener is bound once; it reads the audioShowListener field when each event
        // arrives, so events reach the listener of the latest show, while the captured adId is
        // only that of the first load and is used only for logging.
        if (adUnit == null) {
            adUnit = new AdUnit((Activity) context, AdUnit.AdUnitType.AudioAd, new PlayOnManager.AdListener() {
                @Override
                public void onAvailabilityChanged(boolean available) {
                    errorLog("loadAudioAd onAvailabilityChanged : " + available + ",adId:" + adId);
                }

                @Override
                public void onShow() {
                    errorLog("loadAudioAd onShow");
                    if (audioShowListener != null) {
                        audioShowListener.onAudioImpression();
                    }

                }

                @Override
                public void onClose() {
                    errorLog("loadAudioAd onClose");
                    // Clearing both flags lets the next show and the next load through without
                    // waiting for the timeout.
                    isAudioShowing = false;
                    hasLoad = false;
                    if (audioShowListener != null) {
                        audioShowListener.onAudioClose();
                    }
                }

                @Override
                public void onClick() {
                    errorLog("loadAudioAd onClick");
                    if (audioShowListener != null) {
                        audioShowListener.onAudioClick();
                    }
                }

                @Override
                public void onReward() {
                    errorLog("loadAudioAd onReward");
                    if (audioShowListener != null) {
                        audioShowListener.onAudioReward();
                    }
                }
            });
        }

        errorLog("loadAudioAd start load----adId:" + adId);
        // Success depends on isAdAvailable at this moment, with nothing waiting for a fetch;
        // onLoadSuccess gets null rather than an ad object.
        if (adUnit != null && adUnit.isAdAvailable()) {
            hasLoad = true;
            errorLog("loadAudioAd success");
            if (onAudioLoadListener != null) {
                onAudioLoadListener.onLoadSuccess(null);
            }
        } else {
            errorLog("loadAudioAd failed no ad ready");
            if (onAudioLoadListener != null) {
                onAudioLoadListener.onLoadFailed(-1, "no ad ready");
            }
        }

    }

    private OnAudioShowListener audioShowListener;

    private OnAudioShowListener getAudioShowListener(String adId) {
        if (audioShowListenerMap.containsKey(adId)) {
            return audioShowListenerMap.get(adId);
        }
        return null;
    }

    private AdUnit getAdUnit(String adId) {
        if (audioAdMap.containsKey(adId)) {
            return audioAdMap.get(adId);
        }
        return null;
    }

    private void clearShowedAudioAd(String adId) {
        audioAdMap.remove(adId);
        audioShowListenerMap.remove(adId);
    }

    @Override
    public void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener showListener) {
        errorLog("showAudioAd show start");

        // audioShowTime starts at 0, so the first call always passes this test. A show started at
        // time t and a new call at t+200000 ms gives 200000 > 180000, so the flag is cleared and
        // the new show proceeds.
        if (System.currentTimeMillis() - audioShowTime > SHOW_OVER_TIME) {
            isAudioShowing = false;
        }
        if (isAudioShowing) {
            if (showListener != null) {
                showListener.onAudioError(-1, "audio showing");
            }
            return;
        }

        // State is set before showAd, so any overlapping show within the window is rejected;
        // audioAd must be non-null because its id is read.
        if (adUnit != null) {
            currentShowId = audioAd.getAdId();
            audioShowListener = showListener;
            isAudioShowing = true;
            audioShowTime = System.currentTimeMillis();
            adUnit.showAd();
        } else {
            if (showListener != null) {
                showListener.onAudioError(-1, "third source error");
            }
        }
    }

    @Override
    public void setDebugMode(Context context, AdUnitEntity source, boolean value) {
        super.setDebugMode(context, source, value);
        // PlayOn test mode follows the same flag as the base adapter's debug mode.
        PlayOnManager.getInstance().setTestEnabled(value);
    }

    @Override
    public boolean isAudioAdAvailable(String adId) {
        errorLog("isAudioAdAvailable adId:" + adId);

        // The adId is ignored; the answer always comes from the shared unit.
        if (adUnit != null) {
            errorLog("isAudioAdAvailable : " + adUnit.isAdAvailable());
            return adUnit.isAdAvailable();

        }

        return false;
    }

    @Override
    public void resumeAd(String adId) {
        // The adId is ignored; resume and pause are forwarded to PlayOnManager only after an
        // AdUnit exists.
        if (adUnit != null) {
            PlayOnManager.getInstance().OnResume();
        }
    }

    @Override
    public void pauseAd(String adId) {
        if (adUnit != null) {
            PlayOnManager.getInstance().OnPause();
        }
    }

    @Override
    public String getAdapterVersion() {
        // Reports the version name from this package's BuildConfig.
        return BuildConfig.VERSION_NAME;
    }

}
