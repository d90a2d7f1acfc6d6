/*
 * Hosts an ad's HTML in a WebView and turns page events into ad callbacks. Every constructor ends
 * in initialize, which applies the settings and installs a DspWebViewClient and a
 * DspWebChromeClient; both report back to this view through WebEventListener. Errors, impressions
 * and clicks go to the show listener, and cache outcomes go to the load listener. loadCachedHtml
 * swaps in a PreLoadWebClient, which downloads the page's resources for the placement. A later
 * DspWebViewClient with the same placement id then serves those files from disk.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.talvirio.sdk.log.AdLogger;

public class DspHtmlWebView extends BaseWebView implements WebEventListener {

    private DspWebViewClient webViewClient;

    /**
     * Null after the constructors that take no id, until setPlacementId runs; the clients use it
     * to name the placement's cache folder.
     */
    private String placementId;

    /**
     * Set by the first onLoadFinished and never cleared here, so one view reports at most one
     * impression, even across later loads.
     */
    private boolean loadFinished = false;

    private OfflineAdLoadListener offlineAdLoadListener;

    private OfflineAdShowListener offlineAdShowListener;

    private PreLoadWebClient preLoadWebClient;

    public DspHtmlWebView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        // Runs after the field is set, so the client is built with the id rather than null.
        initialize();
    }

    public DspHtmlWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public DspHtmlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DspHtmlWebView(Context context) {
        super(context);
        initialize();
    }

    private void disableScrollAndZoom() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
    }

    private void configureWebSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());

        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);

        getSettings().setUseWideViewPort(true);

        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the page load resources over a different scheme than its own; the setting
            // exists only from API 21.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void initialize() {
        configureWebSettings();
        // Must follow configureWebSettings: its zoom-off setting overrides the zoom-on set there,
        // so zoom ends up disabled.
        disableScrollAndZoom();
        webViewClient = new DspWebViewClient(placementId,this);
        setWebViewClient(webViewClient);
        setWebChromeClient(new DspWebChromeClient(this));
    }

    public void setOfflineAdLoadListener(OfflineAdLoadListener offlineAdLoadListener) {
        this.offlineAdLoadListener = offlineAdLoadListener;
    }

    public void setOfflineAdShowListener(OfflineAdShowListener offlineAdShowListener) {
        this.offlineAdShowListener = offlineAdShowListener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        // Re-runs the whole setup so that a fresh client carries the new id; this also replaces
        // any PreLoadWebClient installed by loadCachedHtml.
        initialize();
    }

    @Override
    public void onLoadStart() {
        AdLogger.log("[DspHtmlWebView] onLoadStart");
    }

    @Override
    public void onError(int code, String message) {
        AdLogger.log("[DspHtmlWebView] onError code:" + code + ",message:" + message);
        if (offlineAdShowListener != null) {
            offlineAdShowListener.onAdError(code, message);
        }
    }

    @Override
    public void onCachedSuccess(OfflineCacheResult result) {
        AdLogger.log("[DspHtmlWebView] onCachedSuccess");
        if (offlineAdLoadListener != null) {
            offlineAdLoadListener.onCachedSuccess(result);
        }
    }

    public void loadHtml(String content) {
        loadHtml(false, content);
    }

    /**
     * suppressAdClick only reaches the client set up in initialize; after loadCachedHtml has swapped
     * in the preload client, the flag has no effect on clicks.
     */
    public void loadHtml(boolean suppressAdClick, String content) {
        if (webViewClient != null) {
            webViewClient.setSuppressAdClick(suppressAdClick);
        }
        // Null base and history URLs; the markup is read as UTF-8 HTML.
        loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    public void onCachedFailed() {
        AdLogger.log("[DspHtmlWebView] onCachedFailed");
        if (offlineAdLoadListener != null) {
            offlineAdLoadListener.onCachedFailed();
        }
    }

    public void loadCachedHtml(String content) {
        preLoadWebClient = new PreLoadWebClient(placementId, this);
        setWebViewClient(preLoadWebClient);
        // The preload client now receives this page's events, and its cache outcome comes back
        // through onCachedSuccess or onCachedFailed.
        loadHtml(content);
    }

    @Override
    public void onLoadFinished() {
        AdLogger.log("[DspHtmlWebView] onLoadFinished --- isLoadFinished:" + loadFinished + ",offlineAdShowListener:" + offlineAdShowListener);
        // The chrome client (at progress 100) and either web client (on page finished) both call
        // this, so the flag keeps the impression from firing twice.
        if (loadFinished) {
            return;
        }
        loadFinished = true;
        if (offlineAdShowListener != null) {
            offlineAdShowListener.onAdImpression();
        }
    }

    @Override
    public void onClick(String url) {
        AdLogger.log("[DspHtmlWebView] onClick offlineAdShowListener:" + offlineAdShowListener);
        if (offlineAdShowListener != null) {
            offlineAdShowListener.onAdClick(url);
        }
    }
}
