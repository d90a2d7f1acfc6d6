package com.talvirio.sdk.ads.openads;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;

import com.talvirio.sdk.log.AdLogger;
import com.telnono.utils.process.ProcessUtils;

/**
 * The foreground observer for MultiProcessLifecycleOwner, which may run in any process of the app;
 * it logs the process it runs in.
 */
public class TelnoNoMultiLifeCycleObserver extends TelnoNoLifeCycleObserver {

    private final String processName;

    public TelnoNoMultiLifeCycleObserver(AppOpenAdsManagerHelper helper, Application application) {
        super(helper);
        // The process name is read once here and reused in every foreground log.
        processName = ProcessUtils.getCurrentProcessName(application);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        AdLogger.debug("AppOppenHelper", "app foreground -process:" + processName);
        // Logs first, then runs the shared availability check and show.
        super.onStart(owner);
    }
}
