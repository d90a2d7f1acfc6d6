/*
 * Forwards every RemoteConfig call unchanged to the implementation given to its constructor,
 * adding no caching, checks or threading of its own. Callers depend only on the interface while
 * the wrapped object, such as RemoteConfigFirebaseImpl, does the work. Arguments, including null
 * listeners, and results pass through as is. Behavior such as the -1 settings convention or the
 * game-string cache therefore comes entirely from the delegate.
 */
package com.telnono.sdk.kit.proxy;

import android.content.Context;

import com.telnono.sdk.kit.proxy.entity.NoxConfigValue;
import com.telnono.sdk.kit.proxy.i.RemoteConfig;
import com.telnono.sdk.kit.proxy.listener.NoxTaskListener;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RemoteConfigProxy implements RemoteConfig {

    /**
     * Set once in the constructor and never reassigned in this class, so every call reaches the
     * same delegate.
     */
    private RemoteConfig remoteConfig;

    public RemoteConfigProxy(RemoteConfig remoteConfig) {
        // Fails fast with a NullPointerException carrying this message, so a proxy never exists
        // without a delegate and no method needs a null check.
        Objects.requireNonNull(remoteConfig, "RemoteConfigObj is null");
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void setRemoteConfigSettingAsync(long fetchTimeoutInSeconds, long minimumFetchIntervalInSeconds, NoxTaskListener<Void> noxTaskListener) {
        remoteConfig.setRemoteConfigSettingAsync(fetchTimeoutInSeconds, minimumFetchIntervalInSeconds, noxTaskListener);
    }

    @Override
    public void fetch(NoxTaskListener<Void> noxTaskListener) {
        remoteConfig.fetch(noxTaskListener);
    }

    @Override
    public void activate(NoxTaskListener<Boolean> noxTaskListener) {
        remoteConfig.activate(noxTaskListener);
    }

    @Override
    public void fetchAndActivate(NoxTaskListener<Boolean> noxTaskListener) {
        remoteConfig.fetchAndActivate(noxTaskListener);
    }

    @Override
    public int getLastFetchStatus() {
        return remoteConfig.getLastFetchStatus();
    }

    @Override
    public Map<String, NoxConfigValue> getAll() {
        return remoteConfig.getAll();
    }

    @Override
    public Set<String> getKeysByPrefix(String prefix) {
        return remoteConfig.getKeysByPrefix(prefix);
    }


    @Override
    public boolean getBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }

    @Override
    public double getDouble(String key) {
        return remoteConfig.getDouble(key);
    }

    @Override
    public long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    @Override
    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    @Override
    public String getGameString(Context context, String key) {
        // The Context passes through untouched; with the Firebase delegate it must be non-null,
        // because that delegate opens SharedPreferences with it.
        return remoteConfig.getGameString(context, key);
    }

    @Override
    public NoxConfigValue getValue(String key) {
        return remoteConfig.getValue(key);
    }

    @Override
    public void setDefaultAsync(int defaultsXmlResId, NoxTaskListener<Void> noxTaskListener) {
        remoteConfig.setDefaultAsync(defaultsXmlResId, noxTaskListener);
    }

    @Override
    public void setDefaultAsync(Map<String, Object> defaultsMap, NoxTaskListener<Void> noxTaskListener) {
        remoteConfig.setDefaultAsync(defaultsMap, noxTaskListener);
    }

    @Override
    public void resetAsync(NoxTaskListener<Void> noxTaskListener) {
        remoteConfig.resetAsync(noxTaskListener);
    }
}
