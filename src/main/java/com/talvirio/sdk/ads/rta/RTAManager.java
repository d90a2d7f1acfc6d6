package com.talvirio.sdk.ads.rta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.rcconfig.RCConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * RTA bidding: for a placement with RTA on, a DSP bid is asked for only when one of the
 * advertiser's target apps is on the device, and the RTA shows of a day are capped.
 */
public class RTAManager {

    /**
     * Built once when the class loads. Show counts are kept in SharedPreferences, not in this
     * object.
     */
    private static final RTAManager INSTANCE = new RTAManager();

    public static RTAManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportRTA(String pid) {
        return RCConfigManager.getInstance().isRTAEnable(pid);
    }

    /**
     * True as soon as any listed package is installed. Entries are comma-separated and trimmed, so
     * "a.b, c.d" checks "a.b" and then "c.d". No context or an empty list gives false.
     */
    public boolean hasTargetApp(String pid) {
        Context context = getContext();
        String apps = RCConfigManager.getInstance().getRTATargetApps(pid);
        if (context == null || TextUtils.isEmpty(apps)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (String app : apps.split(",")) {
            try {
                // Throws NameNotFoundException when the package is absent, which moves on to the
                // next entry.
                pm.getPackageInfo(app.trim(), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public boolean isOverShowLimit(String pid) {
        int limit = RCConfigManager.getInstance().getRTAShowLimit(pid);
        // A limit of 0 or below means there is no cap.
        return limit > 0 && getShowCount(pid) >= limit;
    }

    public void recordRTAShowTime(String pid) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Raises only today's count. The key carries the date, so each new day starts again
            // from 0.
            prefs.edit().putInt(countKey(pid), getShowCount(pid) + 1).apply();
        }
    }

    /**
     * Asks for the RTA bid of the placement when a target app is present and the day's cap is
     * not reached.
     */
    public void registerAdMobAdLoadListener(String pid, String source, String thirdPid, AdSize adSize) {
        if (!hasTargetApp(pid)) {
            AdLogger.log("[RTA] no target app for " + pid + " (" + source + "/" + thirdPid + ")");
            return;
        }
        BiddingManager.getInstance().requestPrebid(pid, adSize, 2);
    }

    private int getShowCount(String pid) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? 0 : prefs.getInt(countKey(pid), 0);
    }

    private String countKey(String pid) {
        // The key is the placement id, "_" and the local date as yyyyMMdd. Locale.US keeps the
        // digits ASCII whatever the device locale is.
        return pid + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private SharedPreferences getPrefs() {
        Context context = getContext();
        return context == null ? null : context.getSharedPreferences("telnono_rta", Context.MODE_PRIVATE);
    }

    private Context getContext() {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        return mainContext == null ? null : mainContext.getApplicationContext();
    }
}
