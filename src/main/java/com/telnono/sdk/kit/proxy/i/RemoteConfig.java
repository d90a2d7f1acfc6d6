/*
 * Contract for remote configuration: apply settings, fetch and activate values, read them by type
 * or by key prefix, set defaults and reset. Asynchronous results are reported through an optional
 * NoxTaskListener.
 */
package com.telnono.sdk.kit.proxy.i;

import android.content.Context;

import com.telnono.sdk.kit.proxy.entity.NoxConfigValue;
import com.telnono.sdk.kit.proxy.listener.NoxTaskListener;

import java.util.Map;
import java.util.Set;

public interface RemoteConfig {
    /**
     * RemoteConfigFirebaseImpl treats -1 for either value as "leave that setting at its default".
     */
    void setRemoteConfigSettingAsync(long fetchTimeoutInSeconds, long minimumFetchIntervalInSeconds, NoxTaskListener<Void> listener);

    void fetch(NoxTaskListener<Void> listener);

    void activate(NoxTaskListener<Boolean> listener);

    void fetchAndActivate(NoxTaskListener<Boolean> listener);

    int getLastFetchStatus();

    Map<String, NoxConfigValue> getAll();

    Set<String> getKeysByPrefix(String prefix);

    boolean getBoolean(String key);

    double getDouble(String key);

    long getLong(String key);

    String getString(String key);

    /**
     * Unlike getString, the Firebase implementation caches the first non-empty value per key on
     * the device.
     */
    String getGameString(Context context, String key);

    NoxConfigValue getValue(String key);

    void setDefaultAsync(int defaultsXmlResId, NoxTaskListener<Void> listener);

    void setDefaultAsync(Map<String, Object> defaultsMap, NoxTaskListener<Void> listener);

    void resetAsync(NoxTaskListener<Void> listener);
}
