/*
 * Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-process): the lifecycle of the whole
 * app process, driven by the activity callbacks of the Application it is attached to (the running
 * one, unless init attached it first). ON_START comes when the first activity has started, ON_STOP
 * when the last one stops, not across a configuration change.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner, Application.ActivityLifecycleCallbacks {

    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private LifecycleRegistry registry;
    private Application application;
    private boolean configurationChange;
    private int startedCount;

    /**
     * Attaches the process lifecycle to the activities of the given context's Application. Another
     * Application is another process (a test host makes one per test): its lifecycle starts anew.
     */
    static synchronized void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (instance.application != application) {
            instance.application = application;
            instance.registry = new LifecycleRegistry(instance);
            instance.configurationChange = false;
            instance.startedCount = 0;
            application.registerActivityLifecycleCallbacks(instance);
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

    /** After the activity's own start and every other callback's, as the library does from API 29. */
    @Override
    public void onActivityPostStarted(Activity activity) {
        if (startedCount++ == 0 && !configurationChange) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        configurationChange = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        configurationChange = activity.isChangingConfigurations();
        if (--startedCount == 0 && !configurationChange) {
            // ON_STOP goes out at once here; the library sends it 700 ms after the last activity
            // stops.
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
