package com.telnono.utils.lifecycle;

/**
 * The app's move between foreground and background.
 */
public interface AppLifecycleListener {

    /**
     * Called on the main thread by AppLifecycleManager.
     */
    void onAppBackground();

    void onAppForeground();
}
