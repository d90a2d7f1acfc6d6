/*
 * Finds the current process name, from Application.getProcessName on Android P and later,
 * otherwise by matching this pid among ActivityManager's running processes.
 */
package com.telnono.utils.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Which process of the app the code runs in.
 */
public class ProcessUtils {

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Null when the process is not found, and isMainProcess then answers false.
        return null;
    }

    public static boolean isMainProcess(Context context) {
        // The main process carries the package name as its process name.
        return context.getPackageName().equals(getCurrentProcessName(context));
    }
}
