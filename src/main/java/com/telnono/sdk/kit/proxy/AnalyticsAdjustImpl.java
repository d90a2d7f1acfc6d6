/*
 * Starts Adjust from the application and keeps its session tracking in step with the activities by
 * calling Adjust.onResume and onPause as each activity resumes and pauses. Events are sent by
 * token; the Context is not used.
 */
package com.telnono.sdk.kit.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.telnono.sdk.kit.proxy.i.AdjustOnApplicationAction;
import com.telnono.sdk.kit.proxy.i.Analytics;

/**
 * Adjust: started with the application, told when its activities resume and pause until the
 * application ends, and given events by their event token.
 */
public class AnalyticsAdjustImpl implements Analytics, AdjustOnApplicationAction {

    /**
     * Only resume and pause matter to Adjust; the other lifecycle hooks are left empty.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onApplicationCreate(Application application, String adjustAppToken, String environment) {
        Adjust.onCreate(new AdjustConfig(application, adjustAppToken, environment));
        // Registered after Adjust.onCreate, so no resume reaches Adjust before it is configured.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onApplicationTerminate(Application application) {
        // Removing the callbacks needs the very instance that was registered, which the final
        // field keeps; Adjust itself is not stopped here.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * The event name is the Adjust event token; an Adjust event carries no parameters here.
     */
    @Override
    public void logEvent(Context context, String eventName, Bundle params) {
        Adjust.trackEvent(new AdjustEvent(eventName));
    }
}
