package androidx.lifecycle;

import android.app.Application;

/**
 * The SDK's own process lifecycle for any process of the app, not only the main one: it attaches
 * the process lifecycle to the given Application's activities, which the library does by itself
 * only in the main process. It lives in this package to reach ProcessLifecycleOwner.init.
 */
public class MultiProcessLifecycleOwner {

    /**
     * Runs init first, so the owner that get returns is already attached to this application's
     * activities.
     */
    public static LifecycleOwner get(Application application) {
        ProcessLifecycleOwner.init(application);
        return ProcessLifecycleOwner.get();
    }
}
