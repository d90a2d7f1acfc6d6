package com.telnono.noxmobiunityplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.iap.utils.NoxLog;

public class PluginUtils {

    /**
     * Whether the app is a debuggable (development) build; false before the application is created.
     */
    public static boolean isDevDebug() {
        Context context = NoxSDKUnityApplication.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Logs at error level through NoxLog, whatever the message's weight, so it shows in filtered
     * logs.
     */
    public static void e(String tag, String msg) {
        NoxLog.e(tag, msg);
    }

    /**
     * A handler's load: keeps the cache request with the SDK, fetches the placement's config anew
     * and runs the cache call once it has arrived (the SDK tells the listener of a failed config).
     * An empty pid goes straight to the cache call, which reports it.
     */
    static void cacheAd(String pid, int adType, AdSize adSize, OnAdCacheStartListener listener, final Runnable cache) {
        if (TextUtils.isEmpty(pid)) {
            cache.run();
            return;
        }
        // The request carries the start listener, so the SDK can report a failed config to it;
        // onUpdateFailed therefore does nothing.
        ConfigRequestTempEntity request = new ConfigRequestTempEntity();
        request.setPlacementId(pid);
        request.setAdType(adType);
        request.setAdSize(adSize);
        request.setStartListener(listener);
        // Listen before the fetch, which answers at once when the SDK is not initialised.
        CacheConfigManager.getInstance().addConfigUpdateListener(pid, new ConfigUpdateListener() {
            @Override
            public void onUpdateSuccess() {
                cache.run();
            }

            @Override
            public void onUpdateFailed() {
            }
        });
        CacheConfigManager.getInstance().fetchConfig(pid, request);
    }

    /**
     * Width and height are passed as given (dp from Unity's listeners); callers without a size
     * pass null instead.
     */
    static AdSize adSize(int width, int height) {
        AdSize adSize = new AdSize();
        adSize.setWidth(width);
        adSize.setHeight(height);
        return adSize;
    }

    /**
     * Puts the view on the current activity, wrapping its content at the gravity's corner; the
     * caller sets its offsets in the returned params.
     */
    static FrameLayout.LayoutParams addToActivity(View view, int gravity) {
        // WRAP_CONTENT keeps the view's own size, and the gravity places it in the content frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // Call on the UI thread, since this changes the activity's view hierarchy.
        TelnonoSDKUnityPlugin.getCurrentActivity().addContentView(view, params);
        return params;
    }

    /**
     * Does nothing for a null or detached view, so removing twice is harmless.
     */
    static void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
