/*
 * Loads the saved settings JSON from the default preferences into memory, replaces it when apply
 * receives new server settings, and answers flag, region and summary queries from the in-memory
 * copy. The field is volatile so readers on other threads see the newest object.
 */
package com.bytedance.sdk.openadsdk.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The library's configuration: the key/value settings the server sent, kept in the default prefs. */
public class AppConfig implements ReportListener {

    public static final String KEY_STORED_ID = "stored_id";
    private static final String KEY_SETTINGS = "settings";

    private final SharedPreferences prefs;
    private volatile JSONObject settings = new JSONObject();

    public AppConfig(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        reload();
    }

    @Override
    public void reload() {
        try {
            // A missing entry reads as "{}" and corrupt text falls back to an empty object, so
            // settings is never null.
            settings = new JSONObject(prefs.getString(KEY_SETTINGS, "{}"));
        } catch (JSONException e) {
            settings = new JSONObject();
        }
    }

    /** Keeps the settings, and the id the server gives this device for its next report. */
    @Override
    public void apply(JSONObject json) {
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_SETTINGS, json.toString());
        // Without the key, the id stored earlier is left in place.
        if (json.has(KEY_STORED_ID)) {
            editor.putString(KEY_STORED_ID, json.optString(KEY_STORED_ID));
        }
        editor.apply();
        // Memory is updated at once, while the preference write from apply finishes
        // asynchronously.
        settings = json;
    }

    public String getSummary() {
        return settings.toString();
    }

    public boolean isEnabled(String flag) {
        return settings.optBoolean(flag);
    }

    public String getRegion() {
        return settings.optString("region");
    }

    public int getRegionType() {
        return settings.optInt("region_type");
    }
}
