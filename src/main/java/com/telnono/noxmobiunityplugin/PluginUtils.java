package com.telnono.noxmobiunityplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.talvirio.sdk.iap.utils.NoxLog;

public class PluginUtils {

    /**
     * Whether the app is a debuggable (development) build; false before the application is created.
     */
    public static boolean isDevDebug() {
        Context context = NoxSDKUnityApplication.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void e(String tag, String msg) {
        NoxLog.e(tag, msg);
    }
}
