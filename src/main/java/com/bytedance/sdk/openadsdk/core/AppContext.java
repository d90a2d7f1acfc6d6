package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.settings.AppConfig;

/** The library's application context and its configuration, set once by init. */
public class AppContext {

    private static volatile Context context;
    private static volatile AppConfig config;

    public static synchronized void init(Context ctx) {
        // Keeps the application context, so an Activity passed in is never held.
        context = ctx.getApplicationContext();
        // Calling init again replaces the config with a new one read from prefs.
        config = new AppConfig(context);
    }

    /**
     * Null until init has run. The same holds for getConfig and getSettings.
     */
    public static Context getContext() {
        return context;
    }

    public static AppConfig getConfig() {
        return config;
    }

    /** The settings are the configuration the server sent (the same object as getConfig()). */
    public static AppConfig getSettings() {
        return config;
    }
}
