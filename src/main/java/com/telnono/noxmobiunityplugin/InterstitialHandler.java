/*
 * Keeps one listener and passes it, with a placement id, to the SDK's mediation manager for
 * loading and showing interstitials. Loads and shows are posted to the current activity's UI
 * thread, while availability is asked on the caller's thread.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.mediation.MediationManager;

/**
 * Unity's interstitial calls over the SDK's mediation: load (failures to startFailed), show (the
 * SDK's show events go to the listener) and availability, by placement id.
 */
public class InterstitialHandler {
    private static final String TAG = "InterstitialHandler";

    private NoxInterstitialListener interstitialListener;

    public void setListener(NoxInterstitialListener tmpListener) {
        PluginUtils.e(TAG, "setListener");
        interstitialListener = tmpListener;
    }

    public void loadInterstitial(final String pid) {
        PluginUtils.e(TAG, "loadInterstitial---pid:" + pid);
        // Read when the call is made, so a setListener that runs before the posted work does not
        // change which listener this request reports to.
        final NoxInterstitialListener listener = interstitialListener;
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ad type 5 with no size; the cache call runs only once the placement's config has
                // been fetched, or at once for an empty pid.
                PluginUtils.cacheAd(pid, 5, null, listener, new Runnable() {
                    @Override
                    public void run() {
                        MediationManager.getInstance().cacheInterstitial(pid, listener);
                    }
                });
            }
        });
    }

    public void showInterstitial(final String pid) {
        final NoxInterstitialListener listener = interstitialListener;
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediationManager.getInstance().showInterstitial(pid, listener);
            }
        });
    }

    public boolean isInterstitialAvailable(final String pid) {
        return MediationManager.getInstance().isReady(pid);
    }
}
