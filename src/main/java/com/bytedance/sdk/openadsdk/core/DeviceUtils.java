package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

    private static final String KEY_DEVICE_TOKEN = "device_token";

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A random token made on first use and kept in the app's default preferences. */
    public static synchronized String getDeviceToken(Context context) {
        // Uses the same default prefs file as AppConfig, so the key names must not clash.
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply writes in the background, but later reads in this process already see the
            // token.
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        return token;
    }
}
