package com.talvirio.sdk;

import android.content.Context;

/**
 * Starts the ads SDK from the Application, before any activity exists (the app-open start):
 * Telnono.init over the app's context; the helper then points the SDK's context at each activity
 * that comes to the front.
 */
public class SdkManager {

    private static SdkManager instance;

    private final Context context;

    private SdkManager(Context context) {
        this.context = context;
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so an activity passed in is not held. Later calls
            // ignore their context argument.
            instance = new SdkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init(String token, String appKey) {
        Telnono.getInstance().init(context, token, appKey);
    }
}
