/*
 * Opens the named private preference file through AppContext's context on each call, so
 * AppContext.init must run first; writes go through apply and reach disk asynchronously.
 */
package com.bytedance.sdk.openadsdk.multipro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.core.AppContext;

/** The library's preference files; a value of any type reads back as its text. */
public class SharedPrefsHelper {

    private static SharedPreferences prefs(String file) {
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String defValue) {
        // The raw map value is used so that a key stored as any type can be read: an int 5 gives
        // "5" and true gives "true", while a missing key gives defValue.
        Object value = prefs(file).getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static void put(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public static void put(String file, String key, long value) {
        prefs(file).edit().putLong(key, value).apply();
    }

    public static void put(String file, String key, float value) {
        prefs(file).edit().putFloat(key, value).apply();
    }

    public static void put(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static void put(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }
}
