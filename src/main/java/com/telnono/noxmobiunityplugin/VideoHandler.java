/*
 * Holds the video ad listener set from Unity and, when that listener is non-null, wraps it in one
 * load proxy and one show proxy for the SDK. The load and show methods here only log or post a
 * runnable.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnVideoLoadListener;
import com.talvirio.sdk.export.listener.OnVideoShowListener;

public class VideoHandler {
    private static final String TAG = "VideoHandler";

    private NoxVideoAdListener videoAdListener;
    private OnVideoLoadListener loadListener;
    private OnVideoShowListener showListener;

    /**
     * A null listener clears videoAdListener but leaves the proxies built for the previous
     * listener in place.
     */
    public void setListener(NoxVideoAdListener tmpListener) {
        PluginUtils.e(TAG, "setListener");
        videoAdListener = tmpListener;

        if (tmpListener != null) {
            loadListener = new OnVideoLoadListenerProxy(tmpListener);
            showListener = new OnVideoShowListenerProxy(videoAdListener);
        }
    }

    public void loadFullScreenVideo(String pid) {
        PluginUtils.e(TAG, "loadFullScreenVideo---pid:" + pid);
    }

    public void showFullScreenVideo(final String pid) {
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public boolean isFullScreenVideoAvailable(final String pid) {
        return false;
    }
}
