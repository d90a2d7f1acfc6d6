package com.talvirio.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;

/**
 * Starts the ads SDK from the Application, before any activity exists (the app-open start): the
 * same start as Telnono.init, over the app's context; the helper then points the SDK's context at
 * each activity that comes to the front.
 */
public class SdkManager {

    private static SdkManager instance;

    private final Context context;

    private SdkManager(Context context) {
        this.context = context;
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init(String token, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            AdLogger.log("SdkManager", "init failed: app key missing");
            return;
        }
        ContextProxy.init(new MainContext(context, appKey, token));
        if (!FirebaseLog.getInstance().isFirebaseEnable()) {
            FirebaseLog.getInstance().init(context);
        }
        CacheConfigManager.getInstance().updateConfig();
    }
}
