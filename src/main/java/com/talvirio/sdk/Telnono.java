package com.talvirio.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.export.listener.OnAdCacheWaitListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.mediation.AdCacheHelper;
import com.talvirio.sdk.other.FirebaseLog;

/**
 * The ads SDK's entry point: init with the app's token and key, the options, and the waits for a
 * placement's ad to be cached.
 */
public class Telnono {
    private static final String TAG = "Telnono";

    private static Telnono instance;

    /**
     * These defaults stay until setTelnonoOptions is called; a null passed there keeps the current
     * options.
     */
    private TelnonoOptions telnonoOptions = new TelnonoOptions.Builder().build();

    /**
     * Synchronized so that two threads cannot make two instances.
     */
    public static synchronized Telnono getInstance() {
        if (instance == null) {
            instance = new Telnono();
        }
        return instance;
    }

    /**
     * Makes the SDK's contexts over the activity (or, for the app-open start, the app), starts the
     * analytics and fetches the app's placement config. A missing key or a failed fetch is logged,
     * never thrown.
     */
    public void init(Context context, String token, String appKey) {
        // The token may be empty; only the context and the app key are required.
        if (context == null || TextUtils.isEmpty(appKey)) {
            AdLogger.log(TAG, "init failed: context or app key missing");
            return;
        }
        ContextProxy.init(new MainContext(context, appKey, token));
        // Skipped when analytics are already on, so a repeat init does not start them twice.
        if (!FirebaseLog.getInstance().isFirebaseEnable()) {
            FirebaseLog.getInstance().init(context.getApplicationContext());
        }
        CacheConfigManager.getInstance().updateConfig();
    }

    public TelnonoOptions getTelnonoOptions() {
        return telnonoOptions;
    }

    public void setTelnonoOptions(TelnonoOptions options) {
        if (options == null) {
            return;
        }
        telnonoOptions = options;
        // Debug logging follows each new options object.
        AdLogger.setEnabled(options.isDebug());
    }

    /**
     * The listener is told, on the main thread, each time an ad of the placement is cached, until
     * the wait is removed.
     */
    public void waitAdCacheForSuccess(String pid, OnAdCacheWaitListener listener) {
        AdCacheHelper.getInstance().addWaitListener(pid, listener);
    }

    public void removeWaitAdCacheListener(String pid) {
        AdCacheHelper.getInstance().removeWaitListener(pid);
    }
}
