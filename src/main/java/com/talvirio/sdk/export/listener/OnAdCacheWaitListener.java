package com.talvirio.sdk.export.listener;

/**
 * Told when an ad of the placement it waits for has been cached (Telnono.waitAdCacheForSuccess).
 * Called on the main thread, once per cache update, until the wait is removed.
 */
public interface OnAdCacheWaitListener {

    /**
     * The pid is passed so one listener can wait on several placements.
     */
    void onAdCacheSuccess(String pid);
}
