/*
 * Small working replacement for Firebase Remote Config. It keeps three layers of key/value texts:
 * the in-app defaults, the last fetched config and the active config. A fetch reads the config
 * "server" from a data file (the system property firebase.remoteconfig.file, by default
 * stubs/remote-config.json: a flat JSON object), unless the last fetch is younger than the minimum
 * fetch interval; activate makes the fetched config the active one. Values come from the active
 * config, then the defaults, else they are static.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> defaults;
    private Map<String, String> fetched;
    private Map<String, String> active;
    private long lastFetchTime;
    private int lastFetchStatus;

    private FirebaseRemoteConfig() {
        reset();
    }

    /**
     * This works before FirebaseApp.initializeApp, unlike Firebase, whose getInstance throws
     * IllegalStateException while the default app is not initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Task.forResult(null);
    }

    public synchronized Task<Void> fetch() {
        long now = System.currentTimeMillis();
        if (lastFetchTime > 0 && now - lastFetchTime < settings.minimumFetchIntervalInSeconds * 1000) {
            return Task.forResult(null);
        }
        try {
            File file = new File(System.getProperty("firebase.remoteconfig.file", "stubs/remote-config.json"));
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Map<String, String> config = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, json.getString(key));
            }
            fetched = config;
            lastFetchTime = now;
            lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
            return Task.forResult(null);
        } catch (Exception e) {
            lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            return Task.forException(e);
        }
    }

    /** Answers true when a newly fetched config became active, false when there was none. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Task.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Task.forResult(true);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        if (!fetch.isSuccessful()) {
            return Task.forException(fetch.getException());
        }
        return activate();
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(lastFetchStatus);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : getKeysByPrefix("")) {
            all.put(key, getValue(key));
        }
        return all;
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : defaults.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        for (String key : active.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) {
            return new FirebaseRemoteConfigValue(active.get(key), VALUE_SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        return read(key, FirebaseRemoteConfigValue::asBoolean);
    }

    public double getDouble(String key) {
        return read(key, FirebaseRemoteConfigValue::asDouble);
    }

    public long getLong(String key) {
        return read(key, FirebaseRemoteConfigValue::asLong);
    }

    /** The active value read as the asked type; if it does not read so, the default; else the static value. */
    private synchronized <T> T read(String key, Function<FirebaseRemoteConfigValue, T> as) {
        for (Map<String, String> layer : Arrays.asList(active, defaults)) {
            try {
                if (layer.containsKey(key)) {
                    int source = layer == active ? VALUE_SOURCE_REMOTE : VALUE_SOURCE_DEFAULT;
                    return as.apply(new FirebaseRemoteConfigValue(layer.get(key), source));
                }
            } catch (IllegalArgumentException e) {
                // the next layer
            }
        }
        return as.apply(new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC));
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value));
        }
        defaults = map;
        return Task.forResult(null);
    }

    /** Reads an XML resource of the running app: <defaultsMap><entry><key/><value/></entry>...</defaultsMap>. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, Object> map = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        // An entry with no value text gets an empty string here, and one with no
                        // key text gets a null key. Firebase's defaults parser instead skips any
                        // entry that lacks its key or its value.
                        map.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (Exception e) {
            return Task.forException(e);
        }
        return setDefaultsAsync(map);
    }

    /** Drops the defaults, the fetched and active configs and the settings. */
    public synchronized Task<Void> reset() {
        settings = new FirebaseRemoteConfigSettings.Builder().build();
        defaults = new HashMap<>();
        fetched = null;
        active = new HashMap<>();
        lastFetchTime = 0;
        lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
        return Task.forResult(null);
    }
}
