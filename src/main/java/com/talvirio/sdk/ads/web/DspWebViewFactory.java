package com.talvirio.sdk.ads.web;

import android.content.Context;

import com.talvirio.sdk.log.AdLogger;

/**
 * Builds the HTML ad view of a placement, to preload ("load") or to show ("show") an ad. Returns
 * null when no web view can be built (for example off the main thread, or without a WebView
 * provider on the device).
 */
public class DspWebViewFactory {

    /**
     * mode only goes to the log; the same view is built for both modes.
     */
    public static DspHtmlWebView createWebView(Context context, String placementId, String mode) {
        AdLogger.log("[DspWebViewFactory] create web view pid:" + placementId + ",mode:" + mode);
        try {
            return new DspHtmlWebView(context, placementId);
        } catch (Exception | Error e) {
            AdLogger.log("[DspWebViewFactory] create web view failed:" + e);
            return null;
        }
    }
}
