/*
 * Puts remote config, two analytics backends and Facebook login behind one process-wide instance,
 * forwarding each call to the part that owns it. logEvent goes to the backend picked by
 * setLogEventChannel, while user properties always go to Firebase and the application start and
 * end reach Adjust only. Login results arrive only when onActivityLoginResult is fed the activity
 * results after registerLoginCallback has been called.
 */
package com.telnono.sdk.kit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnono.sdk.kit.proxy.AnalyticsAdjustImpl;
import com.telnono.sdk.kit.proxy.AnalyticsFirebaseImpl;
import com.telnono.sdk.kit.proxy.LoginFacebookImpl;
import com.telnono.sdk.kit.proxy.RemoteConfigFirebaseImpl;
import com.telnono.sdk.kit.proxy.RemoteConfigProxy;
import com.telnono.sdk.kit.proxy.entity.LoginAccessToken;
import com.telnono.sdk.kit.proxy.i.Analytics;
import com.telnono.sdk.kit.proxy.i.RemoteConfig;
import com.telnono.sdk.kit.proxy.listener.LoginListener;
import com.telnono.sdk.kit.proxy.listener.NoxTaskListener;

import java.util.Map;

/**
 * The kit's entry point: remote config, analytics events by channel (0 Firebase, 1 Adjust), user
 * properties, login and the application start and end. Every part is created with the kit, so the
 * kit works even when the application did not start Adjust.
 */
public class TelnonoKit {

    private static TelnonoKit instance;

    /**
     * Firebase remote config wrapped in RemoteConfigProxy; every config call below goes through
     * it.
     */
    private final RemoteConfig remoteConfig = new RemoteConfigProxy(new RemoteConfigFirebaseImpl());
    private final AnalyticsFirebaseImpl firebaseAnalytics = new AnalyticsFirebaseImpl();
    private final AnalyticsAdjustImpl adjust = new AnalyticsAdjustImpl();
    /**
     * The array order is what gives the channel numbers their meaning, so reordering it changes
     * where events go.
     */
    private final Analytics[] logEventChannels = {firebaseAnalytics, adjust};
    private final LoginFacebookImpl login = new LoginFacebookImpl();
    /**
     * Starts at 0, so events go to Firebase until setLogEventChannel is called.
     */
    private int logEventChannel = 0;

    /**
     * Synchronized so threads racing on the first call still share a single kit.
     */
    public static synchronized TelnonoKit getInstance() {
        if (instance == null) {
            instance = new TelnonoKit();
        }
        return instance;
    }

    /**
     * Starts Adjust and its resume and pause tracking; Adjust is the only part that needs the
     * application.
     */
    public void noxOnApplicationCreate(Application application, String adjustAppKey, String adjustEnv) {
        adjust.onApplicationCreate(application, adjustAppKey, adjustEnv);
    }

    public void noxOnApplicationTerminate(Application application) {
        adjust.onApplicationTerminate(application);
    }

    /**
     * Each registration replaces the previous callback manager, so only the last listener hears
     * results.
     */
    public void registerLoginCallback(LoginListener loginListener) {
        login.registerLoginCallBack(loginListener);
    }

    public void login(Activity activity) {
        login.login(activity);
    }

    public void logOut() {
        login.logOut();
    }

    public LoginAccessToken loginGetAccessToken() {
        return login.getAccessToken();
    }

    public void onActivityLoginResult(int requestCode, int resultCode, Intent data) {
        login.onActivityLoginResult(requestCode, resultCode, data);
    }

    /**
     * The channel of the following logEvent calls: 0 Firebase, 1 Adjust.
     */
    public void setLogEventChannel(int channel) {
        // Held until changed and read by every later logEvent, so it applies to all callers of the
        // shared kit.
        logEventChannel = channel;
    }

    public void logEvent(Context context, String eventName, Bundle params) {
        logEventChannels[logEventChannel].logEvent(context, eventName, params);
    }

    /**
     * Always Firebase, whatever the log event channel.
     */
    public void setUserProperty(Context context, String name, String value) {
        firebaseAnalytics.setUserProperty(context, name, value);
    }

    public void setConfigSettingAsync(long fetchTimeoutInSeconds, long minimumFetchIntervalInSeconds, NoxTaskListener<Void> listener) {
        remoteConfig.setRemoteConfigSettingAsync(fetchTimeoutInSeconds, minimumFetchIntervalInSeconds, listener);
    }

    public void setDefaultConfigAsync(Map<String, Object> defaultsMap, NoxTaskListener<Void> listener) {
        remoteConfig.setDefaultAsync(defaultsMap, listener);
    }

    public void fetchConfig(NoxTaskListener<Void> listener) {
        remoteConfig.fetch(listener);
    }

    public void activateConfig(NoxTaskListener<Boolean> listener) {
        remoteConfig.activate(listener);
    }

    public void fetchAndActivateConfig(NoxTaskListener<Boolean> listener) {
        remoteConfig.fetchAndActivate(listener);
    }

    public String getStringConfig(String key) {
        return remoteConfig.getString(key);
    }

    public String getGameStringConfig(Context context, String key) {
        return remoteConfig.getGameString(context, key);
    }

    public long getLongConfig(String key) {
        return remoteConfig.getLong(key);
    }
}
