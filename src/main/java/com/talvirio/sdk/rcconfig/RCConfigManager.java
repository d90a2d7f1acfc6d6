package com.talvirio.sdk.rcconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * The ads SDK's remote switches, read from Firebase Remote Config. A switch is looked up for the
 * placement first ("<key>_<pid>"), then for the app ("<key>"); with neither, its default holds.
 */
public class RCConfigManager {

    private static final RCConfigManager INSTANCE = new RCConfigManager();

    public static RCConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isOfflineEnable(String pid) {
        return getBoolean("telnono_offline_enable", pid, false);
    }

    public boolean isAppOpenAdsEnable(String pid) {
        // App-open ads and DSP web show default to on; the other switches default to off.
        return getBoolean("telnono_app_open_enable", pid, true);
    }

    public boolean isABTestThirdMediationBranch(String pid) {
        return getBoolean("telnono_ab_third_mediation", pid, false);
    }

    /** Seconds between two app-open shows; 0 is no interval. */
    public int getAppOpenAdsInterval(String pid) {
        // Cast to int; a value outside int range wraps.
        return (int) getLong("telnono_app_open_interval", pid, 0);
    }

    /** Foreground chances an app-open ad skips after a show (when no interval is set); 0 is no limit. */
    public int getAppOpenAdsTimes(String pid) {
        return (int) getLong("telnono_app_open_times", pid, 0);
    }

    public boolean isRCConfigNoxBiddingEnable(String pid) {
        return getBoolean("telnono_bidding_enable", pid, false);
    }

    public boolean isDspWebShowEnable(String pid) {
        return getBoolean("telnono_dsp_web_show", pid, true);
    }

    public String getRCConfigNoxBiddingMoPubSourceId(String pid) {
        return getString("telnono_bidding_mopub_source_id", pid, "");
    }

    public String getRCConfigNoxBiddingMoPubAppId(String pid) {
        return getString("telnono_bidding_mopub_app_id", pid, "");
    }

    public boolean isRTAEnable(String pid) {
        return getBoolean("telnono_rta_enable", pid, false);
    }

    /** Package names, separated by ",", whose presence makes an RTA bid worthwhile. */
    public String getRTATargetApps(String pid) {
        return getString("telnono_rta_target_apps", pid, "");
    }

    /** RTA shows allowed per day; 0 is no limit. */
    public int getRTAShowLimit(String pid) {
        return (int) getLong("telnono_rta_show_limit", pid, 0);
    }

    private FirebaseRemoteConfigValue getValue(String key, String pid) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Example: key "telnono_rta_enable" with pid "p1" is first looked up as
        // "telnono_rta_enable_p1"; a null pid looks up "telnono_rta_enable_null".
        FirebaseRemoteConfigValue value = config.getValue(key + "_" + pid);
        // VALUE_SOURCE_STATIC means the key has neither a fetched nor a default value, so the
        // app-wide key is tried.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            value = config.getValue(key);
        }
        // Null when neither key has a value, so callers use their own default instead of
        // Firebase's static false, 0 or "".
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? null : value;
    }

    private boolean getBoolean(String key, String pid, boolean defaultValue) {
        FirebaseRemoteConfigValue value = getValue(key, pid);
        try {
            // asBoolean throws IllegalArgumentException on text that is not a boolean; the default
            // then holds.
            return value == null ? defaultValue : value.asBoolean();
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    private long getLong(String key, String pid, long defaultValue) {
        FirebaseRemoteConfigValue value = getValue(key, pid);
        try {
            // asLong throws IllegalArgumentException on text that is not a number; the default
            // then holds.
            return value == null ? defaultValue : value.asLong();
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    private String getString(String key, String pid, String defaultValue) {
        FirebaseRemoteConfigValue value = getValue(key, pid);
        // Any text is a valid string, so no fallback is needed here.
        return value == null ? defaultValue : value.asString();
    }
}
