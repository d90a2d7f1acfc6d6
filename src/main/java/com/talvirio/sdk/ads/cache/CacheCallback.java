package com.talvirio.sdk.ads.cache;

/**
 * Result of caching one resource: the URL cached ("-1" on failure) and its local path.
 */
public interface CacheCallback {
    void onResult(String url, String path);
}
