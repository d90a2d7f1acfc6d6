package com.talvirio.sdk.ads.web;

/**
 * Caching outcome sent on by DspHtmlWebView from the preload client.
 */
public interface OfflineAdLoadListener {

    /**
     * if html resources cached successfully, this method will be executed
     */
    void onCachedSuccess(OfflineCacheResult offlineCacheResult);

    /**
     * if html resources cached failed, this method will be executed
     */
    void onCachedFailed();
}
