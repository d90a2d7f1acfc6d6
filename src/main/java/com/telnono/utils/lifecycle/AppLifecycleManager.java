package com.telnono.utils.lifecycle;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.telnono.utils.process.ProcessUtils;

import java.util.Arrays;

/**
 * Tells a listener when the app comes to the foreground (its first activity starts) and goes to
 * the background (its last started activity stops), in the processes it is registered for.
 */
public class AppLifecycleManager {

    private static final String TAG = "AppLifecycle";

    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();

    /**
     * volatile so a change from any thread is seen by the lifecycle callbacks.
     */
    private volatile boolean logDebug = false;

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    public void setLogDebug(boolean logDebug) {
        this.logDebug = logDebug;
    }

    /**
     * Listens in this process only when its name is one of processNames (any process when none
     * are given).
     */
    public void registerAppLifecycleListener(Application application, String[] processNames, final AppLifecycleListener listener) {
        final String current = ProcessUtils.getCurrentProcessName(application);
        // A process whose name could not be found (null) never matches a given list, so no
        // listener is added.
        if (processNames != null && processNames.length > 0 && !Arrays.asList(processNames).contains(current)) {
            log("not registered in process " + current);
            return;
        }
        // Call on the main thread. Each call adds another observer, so registering twice reports
        // every move twice; an app already started gets onStart at once.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                log("foreground: " + current);
                listener.onAppForeground();
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                // ProcessLifecycleOwner sends stop a short while after the last activity stops, so
                // a rotation is not reported as background.
                log("background: " + current);
                listener.onAppBackground();
            }
        });
    }

    private void log(String msg) {
        if (logDebug) {
            Log.d(TAG, msg);
        }
    }
}
