/*
 * Implements RemoteConfig on the FirebaseRemoteConfig singleton, which is looked up on every call
 * rather than held in a field. Each asynchronous method starts a Firebase task. It passes the task
 * and the listener to Util.NoxTaskAddListener only when a listener is given; with a null listener
 * the task still runs, but nothing is reported back. Reads go straight to the singleton, with two
 * exceptions: getAll and getValue wrap Firebase values in NoxConfigValue, and getGameString puts
 * an app-private SharedPreferences file in front of Firebase. Firebase serves reads from its
 * activated config, so fetched values reach the getters only after activate or fetchAndActivate
 * completes.
 */
package com.telnono.sdk.kit.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.telnono.sdk.kit.proxy.entity.NoxConfigValue;
import com.telnono.sdk.kit.proxy.i.RemoteConfig;
import com.telnono.sdk.kit.proxy.listener.NoxTaskListener;
import com.telnono.sdk.kit.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RemoteConfigFirebaseImpl implements RemoteConfig {

    /**
     * Name of the SharedPreferences file that holds the values cached by getGameString; renaming
     * it leaves every value already stored under the old file unread.
     */
    private static final String GAME_STRING_STORAGE = "game_string_storage";

    @Override
    public void setRemoteConfigSettingAsync(long fetchTimeoutInSeconds, long minimumFetchIntervalInSeconds, final NoxTaskListener<Void> noxTaskListener) {
        FirebaseRemoteConfigSettings.Builder firebaseRemoteConfigSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // -1 means leave this setting at the builder's default; for example (-1, 3600, l) sets
        // only a one-hour minimum fetch interval and keeps the default fetch timeout.
        if (fetchTimeoutInSeconds != -1) {
            firebaseRemoteConfigSettingsBuilder.setFetchTimeoutInSeconds(fetchTimeoutInSeconds);
        }
        if (minimumFetchIntervalInSeconds != -1) {
            firebaseRemoteConfigSettingsBuilder.setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds);
        }
        FirebaseRemoteConfigSettings remoteConfigSettings = firebaseRemoteConfigSettingsBuilder
                .build();

        // Settings apply to the shared singleton, so they affect every later fetch made through
        // any instance of this class.
        Task<Void> task = FirebaseRemoteConfig.getInstance()
                .setConfigSettingsAsync(remoteConfigSettings);
        if (noxTaskListener != null) {
            Util.NoxTaskAddListener(task, noxTaskListener);
        }
    }

    @Override
    public void fetch(final NoxTaskListener<Void> noxTaskListener) {
        Task<Void> firebaseFetchTask = FirebaseRemoteConfig.getInstance().fetch();
        if (noxTaskListener != null) {
            Util.NoxTaskAddListener(firebaseFetchTask, noxTaskListener);
        }
    }

    @Override
    public void activate(final NoxTaskListener<Boolean> noxTaskListener) {
        Task<Boolean> activateTask = FirebaseRemoteConfig.getInstance().activate();
        if (noxTaskListener != null) {
            Util.NoxTaskAddListener(activateTask, noxTaskListener);
        }
    }

    @Override
    public void fetchAndActivate(final NoxTaskListener<Boolean> noxTaskListener) {
        Task<Boolean> fetchAndActivateTask = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        if (noxTaskListener != null) {
            Util.NoxTaskAddListener(fetchAndActivateTask, noxTaskListener);
        }
    }

    @Override
    public int getLastFetchStatus() {
        // Returns Firebase's integer fetch-status code as is, with no mapping to a code of this
        // SDK.
        return FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus();
    }

    @Override
    public Map<String, NoxConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> firebaseRemoteConfigValueMap = FirebaseRemoteConfig.getInstance().getAll();
        // The map is presized to the source map. Each Firebase value is wrapped rather than
        // converted, so conversion errors only surface later, when one of the NoxConfigValue as...
        // methods is called.
        Map<String, NoxConfigValue> noxConfigValueMap = new HashMap<>(firebaseRemoteConfigValueMap.size());
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : firebaseRemoteConfigValueMap.entrySet()) {
            noxConfigValueMap.put(entry.getKey(), NoxConfigValue.create(entry.getValue()));
        }
        return noxConfigValueMap;
    }

    @Override
    public Set<String> getKeysByPrefix(String prefix) {
        return FirebaseRemoteConfig.getInstance().getKeysByPrefix(prefix);
    }

    @Override
    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    @Override
    public double getDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    @Override
    public long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    @Override
    public String getGameString(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(GAME_STRING_STORAGE, Context.MODE_PRIVATE);
        // A stored key wins over the remote value, so once a value is cached, later remote changes
        // to that key are not seen here. For example, the first call caches "A"; after the remote
        // value changes to "B", calls still return "A".
        if(sharedPreferences.contains(key))
            return sharedPreferences.getString(key, "");

        // Only non-empty values are cached; an empty or null result returns "" without storing
        // anything, so the next call reads Firebase again.
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        if(value!=null && !value.isEmpty()){
            // commit writes synchronously on the calling thread, so the value is persisted before
            // this method returns.
            sharedPreferences.edit().putString(key, value).commit();
            return value;
        }
        return "";
    }

    @Override
    public NoxConfigValue getValue(String key) {
        return NoxConfigValue.create(FirebaseRemoteConfig.getInstance().getValue(key));
    }

    @Override
    public void setDefaultAsync(int defaultsXmlResId, final NoxTaskListener<Void> noxTaskListener) {
        Task<Void> setDefaultsTask = FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaultsXmlResId);
        if (noxTaskListener != null) {
            Util.NoxTaskAddListener(setDefaultsTask, noxTaskListener);
        }
    }

    @Override
    public void setDefaultAsync(Map<String, Object> defaultsMap, final NoxTaskListener<Void> noxTaskListener) {
        Task<Void> setDefaultsTask = FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaultsMap);
        if (noxTaskListener != null) {
            Util.NoxTaskAddListener(setDefaultsTask, noxTaskListener);
        }
    }

    @Override
    public void resetAsync(final NoxTaskListener<Void> noxTaskListener) {
        // reset clears the singleton's activated values, fetched values and defaults, but not the
        // game-string SharedPreferences cache, which keeps its stored values.
        Task<Void> resetTask = FirebaseRemoteConfig.getInstance().reset();
        if (noxTaskListener != null) {
            Util.NoxTaskAddListener(resetTask, noxTaskListener);
        }
    }

}
