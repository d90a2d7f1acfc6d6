package com.talvirio.sdk.ads.web;

/**
 * Page events sent by the web clients to their host view.
 */
public interface WebEventListener {

    /**
     * When page load started, this method will be executed
     */
    void onLoadStart();

    /**
     * web error
     *
     * @param code    error code
     * @param message error msg
     */
    void onError(int code, String message);


    /**
     * When html resources for cached successfully
     * @param offlineCacheResult result
     */
    void onCachedSuccess(OfflineCacheResult offlineCacheResult);

    /**
     * When html resources for cached failed
     */
    void onCachedFailed();

    /**
     * When page load finished, this method will be executed
     */
    void onLoadFinished();

    /**
     * Called when user click, the arguement is the url when user click
     * @param url click url
     */
    void onClick(String url);
}
