package com.bytedance.sdk.component.common.config;

import android.content.Context;
import android.location.Address;

import java.util.Map;

/** What a component of the library (settings, log, network) asks its host for. */
public interface AppInfoProvider {

    int getSdkType();

    String getDeviceId();

    /**
     * Reads the value kept under key, or defValue when none is kept.
     */
    String getString(Context context, String key, String defValue);

    /**
     * Stores every entry of kv in one call.
     */
    void putAll(Context context, Map<String, ?> kv);

    String getAppName();

    Address getAddress(Context context);

    String[] getPermissionGroups();

    int getSdkVersionCode();

    String getPlatformName();
}
