package com.talvirio.sdk.ads.web;

/**
 * Events of an offline (HTML) ad shown in a web view; a click carries the URL it opens.
 */
public interface OfflineAdShowListener {
    void onAdImpression();

    void onAdClick(String url);

    /**
     * code and msg say why the offline ad could not be shown.
     */
    void onAdError(int code, String msg);
}
