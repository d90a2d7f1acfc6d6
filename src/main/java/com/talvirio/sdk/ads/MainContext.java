package com.talvirio.sdk.ads;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.common.context.BaseContext;

import java.util.Locale;

/**
 * The root context made at SDK init: the current activity (or the app), the app's key and token,
 * and the device's region.
 */
public class MainContext extends BaseContext {

    private final AppInfo appInfo;

    private final Context applicationContext;

    public MainContext(Context context, String appKey, String token) {
        // The parent keeps this context, which setContext may later swap for another activity.
        super(null, context);
        this.appInfo = new AppInfo(appKey, token);
        // Kept apart from that swappable context. Falls back to the given context when it has no
        // application context.
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * The network's country, else the SIM's, else the locale's, as an upper-case ISO code.
     */
    @Override
    public String getGeo() {
        String country = null;
        // Asks through the application context, not the current activity.
        TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            country = manager.getNetworkCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = manager.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Never null, since Locale's country is empty at worst. Locale.US keeps the case mapping
        // the same whatever the device language, e.g. "us" becomes "US".
        return country.toUpperCase(Locale.US);
    }
}
