package com.talvirio.sdk.ads.web;

import java.util.Map;

/**
 * The outcome of caching an offline ad's resources: each URL's local path, and the cached URLs and
 * file paths as comma-separated lists in the same order.
 */
public class OfflineCacheResult {
    /**
     * Maps each source URL to its local file path.
     */
    private Map<String, String> localPaths;
    /**
     * cachedUrls and cachedFilePaths are comma-separated and matched by position: the nth URL is
     * stored at the nth path.
     */
    private String cachedUrls;
    private String cachedFilePaths;
    private boolean success;

    public void setLocalPaths(Map<String, String> localPaths) {
        this.localPaths = localPaths;
    }

    public String getCachedUrls() {
        return cachedUrls;
    }

    public void setCachedUrls(String cachedUrls) {
        this.cachedUrls = cachedUrls;
    }

    public String getCachedFilePaths() {
        return cachedFilePaths;
    }

    public void setCachedFilePaths(String cachedFilePaths) {
        this.cachedFilePaths = cachedFilePaths;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
