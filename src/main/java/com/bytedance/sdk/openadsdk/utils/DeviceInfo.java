package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SizeF;

import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/** Facts about the device and the host app, from Android; also the address of the library's server. */
public class DeviceInfo {

    /** The setting that points the library at its server (StubServer sets it). */
    public static final String SERVER_URL_PROPERTY = "telnono.server.url";

    /** The region type the server's settings give (0 when they give none). */
    public static int getRegionType() {
        return AppContext.getConfig().getRegionType();
    }

    /** An ad request that names no slot is filed under the host app's package. */
    public static String getDefaultAdSlotName() {
        return getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /** An ad size in dp, as pixels of this screen. */
    public static Size toDynamicSize(SizeF dp) {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        // Each side is rounded to the nearest pixel, e.g. 320 x 50 dp at density 2.75 gives 880 x
        // 138 (137.5 rounds up).
        return new Size(Math.round(dp.getWidth() * metrics.density), Math.round(dp.getHeight() * metrics.density));
    }

    public static JSONObject getAdInfo(MaterialMeta meta) {
        return meta.getAdInfo();
    }

    /** The app and OS of every report; with the app's version when withVersion is true. */
    public static void appendCommonParams(JSONObject json, boolean withVersion) {
        try {
            json.put("package_name", getPackageName());
            json.put("os", "android");
            json.put("os_api", Build.VERSION.SDK_INT);
            if (withVersion) {
                Context context = AppContext.getContext();
                // A NameNotFoundException here skips only the version; the fields put above stay
                // in the JSON.
                json.put("app_version", context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }
        } catch (JSONException | PackageManager.NameNotFoundException ignored) {
        }
    }

    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getLocaleInfo() {
        // A BCP 47 tag, e.g. en-US.
        return Locale.getDefault().toLanguageTag();
    }

    public static String getPackageName() {
        return AppContext.getContext().getPackageName();
    }

    /** Whether the package is installed on the device. */
    public static boolean checkPackage(Context context, String pkg) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getTimeZoneInfo() {
        // An ID such as Europe/Berlin.
        return TimeZone.getDefault().getID();
    }

    /** The address of an API path on the library's server, from the setting SERVER_URL_PROPERTY. */
    public static String buildApiUrl(String path) {
        // The setting is joined as it stands, so it must end with a slash; when unset, the result
        // is just "openadsdk/" plus the path.
        return System.getProperty(SERVER_URL_PROPERTY, "") + "openadsdk/" + path;
    }

    public static String getUserAgent() {
        // Null when the http.agent property is not set.
        return System.getProperty("http.agent");
    }
}
