/*
 * Reads the manifest's activities, services, receivers and providers once and caches whether any
 * of them declares a process other than the application's own; later calls return the cached
 * answer under the class lock.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.core.AppContext;

/** Whether the app runs components in more than one process (from its manifest). */
public class ProcessUtils {

    private static Boolean multiProcess;

    public static synchronized boolean isMultiProcess() {
        if (multiProcess == null) {
            // Any component whose process name is set and differs from the app's flips the answer;
            // a null process name counts as the main process.
            multiProcess = false;
            try {
                Context context = AppContext.getContext();
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                                | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
                String main = info.applicationInfo.processName;
                for (ComponentInfo[] components : new ComponentInfo[][]{info.activities, info.services, info.receivers, info.providers}) {
                    for (int i = 0; components != null && i < components.length; i++) {
                        if (components[i].processName != null && !components[i].processName.equals(main)) {
                            multiProcess = true;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure, such as AppContext not yet being initialised, is not cached: false is
                // returned now and the next call tries again.
                multiProcess = null;
                return false;
            }
        }
        return multiProcess;
    }
}
