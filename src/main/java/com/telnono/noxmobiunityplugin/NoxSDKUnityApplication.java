/*
 * Application subclass that gives each process its own WebView data directory and keeps the
 * application context for static access. It starts TelnonoKit with Adjust settings read from
 * manifest meta-data and shuts the kit down in onTerminate.
 */
package com.telnono.noxmobiunityplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.telnono.sdk.kit.TelnonoKit;

public class NoxSDKUnityApplication extends MultiDexApplication {
    /**
     * Set in onCreate after super.onCreate, so getContext returns null before then.
     */
    static Context context;


   public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate because WebView.setDataDirectorySuffix must be called before
        // any WebView is created in the process.
        initWebViewDir();
        super.onCreate();
        context = getApplicationContext();

        // #region Telnono Kit SDK Initialization
        // Init the Telnono SDK: read adjustAppKey and adjustEnv from AndroidManifest.xml file
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            String adjustAppKey = ai.metaData.getString("adjust.app.key");
            String adjustEnv = ai.metaData.getString("adjust.env");
            // Only the exact values sandbox and production pass. Any other value logs an error and
            // returns, so the kit is not started even though context is already set.
            if (!adjustEnv.equals("sandbox") && !adjustEnv.equals("production")) {
                Log.e("NoxKit", "cannot recognize Adjust environment string: "+ adjustEnv + " from AndroidManifest file");
                return;
            }

            TelnonoKit.getInstance().noxOnApplicationCreate(this, adjustAppKey, adjustEnv);
            Log.d("NoxKit", "on application create. adjustAppKey:" + adjustAppKey + ", adjustEnv:" + adjustEnv);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NoxKit", "cannot read meta-data from AndroidManifest file. msg:" + e.getMessage());
        }
        // #endregion
    }

    /**
     * Android calls onTerminate only in emulated process environments, so this shutdown hook does
     * not run on production devices.
     */
    @Override
    public void onTerminate() {
       super.onTerminate();

        // #region Telnono Kit SDK Finalazation
        TelnonoKit.getInstance().noxOnApplicationTerminate(this);
        // #endregion
    }

    /**
     * 修改WebView数据目录,使每个进程的数据目录不一致
     */
    private void initWebViewDir() {
        try {
            // Application.getProcessName needs API 28, hence the version check; older versions
            // keep the default directory. Any exception, such as one thrown when the suffix is set
            // after WebView has started, is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(getProcessName());
            }
        } catch (Exception e) {
            Log.d("NoxSDK", "Failed to init webview dir. msg:" + e.getMessage());
        }
    }
}
