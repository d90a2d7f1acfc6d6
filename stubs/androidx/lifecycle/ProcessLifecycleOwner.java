/*
 * Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-process): the lifecycle of the whole
 * app process, driven by the activity callbacks of the Application it is attached to (the running
 * one, unless init attached it first). ON_START comes when the first activity starts, ON_STOP when
 * the last one stops, not across a configuration change.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner, Application.ActivityLifecycleCallbacks {

    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private boolean attached;
    private boolean configurationChange;
    private int startedCount;

    /** Attaches the process lifecycle to the activities of the given context's Application. */
    static synchronized void init(Context context) {
        if (!instance.attached) {
            instance.attached = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
    }

    public static LifecycleOwner get() {
        init(ActivityThread.currentApplication());
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0 && !configurationChange) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        configurationChange = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        configurationChange = activity.isChangingConfigurations();
        if (--startedCount == 0 && !configurationChange) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
