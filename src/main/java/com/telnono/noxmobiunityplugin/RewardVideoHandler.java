/*
 * Keeps one listener and hands it, with a placement id, to the SDK's mediation manager for loading
 * and showing rewarded videos. Loads and shows are posted to the current activity's UI thread;
 * availability is asked directly on the caller's thread.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.mediation.MediationManager;

/**
 * Unity's rewarded video calls over the SDK's mediation: load (failures to startFailed), show (the
 * SDK's show events, the reward among them, go to the listener) and availability, by placement id.
 */
public class RewardVideoHandler {
    private static final String TAG = "RewardVideoHandler";

    private NoxRewardVideoAdListener rewardVideoAdListener;

    public void setListener(NoxRewardVideoAdListener tmpListener) {
        PluginUtils.e(TAG, "setListener");
        rewardVideoAdListener = tmpListener;
    }

    public void loadRewardVideo(final String pid) {
        PluginUtils.e(TAG, "loadRewardVideo---pid:" + pid);
        // Read now rather than inside the runnable, so the request keeps the listener that was set
        // when the call was made.
        final NoxRewardVideoAdListener listener = rewardVideoAdListener;
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ad type 3 with no size; the cache call waits for the placement's config to be
                // fetched, except for an empty pid, which goes straight to it.
                PluginUtils.cacheAd(pid, 3, null, listener, new Runnable() {
                    @Override
                    public void run() {
                        MediationManager.getInstance().cacheRewardedVideo(pid, listener);
                    }
                });
            }
        });
    }

    public void showRewardVideo(final String pid) {
        final NoxRewardVideoAdListener listener = rewardVideoAdListener;
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediationManager.getInstance().showRewardedVideo(pid, listener);
            }
        });
    }

    public boolean isRewardVideoAvailable(final String pid) {
        return MediationManager.getInstance().isReady(pid);
    }
}
