package com.talvirio.sdk.ads.cache;

/**
 * Result of caching one resource: CacheLoader.load's answer, the cached file's local path ("-1" on
 * failure). HtmlCacheTask passes null as the second value.
 */
public interface CacheCallback {
    /**
     * PromoAds reads only path; the second value carries nothing there.
     */
    void onResult(String path, String unused);
}
