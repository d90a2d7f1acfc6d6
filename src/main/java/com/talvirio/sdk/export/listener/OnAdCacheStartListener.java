package com.talvirio.sdk.export.listener;

/**
 * Tells why a cache request could not start.
 */
public interface OnAdCacheStartListener {
    /**
     * CacheConfigManager calls this with code -1 when the placement config cannot be had.
     */
    void startFailed(int code, String msg);
}
