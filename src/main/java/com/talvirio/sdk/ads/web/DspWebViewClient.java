/*
 * Serves an ad page's resources from the per-placement cache when a copy exists, and otherwise
 * lets the WebView fetch them. It forwards page start and finish, the first main-frame error, and
 * every link the page tries to open to a WebEventListener. A cached file is looked up by the name
 * PreLoadWebClient writes: an id generated from the URL plus the text after its last dot, in the
 * folder CACHE_DIR plus the placement id. AdClickOpener opens links outside the WebView unless
 * click suppression is on.
 */
package com.talvirio.sdk.ads.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.core.util.AdClickOpener;
import com.talvirio.sdk.core.util.IdGenerator;
import com.talvirio.sdk.log.AdLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DspWebViewClient extends WebViewClient {

    /**
     * Set by whichever error overload reports first and never cleared, so each client instance
     * reports at most one error.
     */
    private boolean errorReported = false;

    private WebEventListener webEventListener;

    private String placementId;

    /**
     * When true, clicks are still reported to the listener but are not opened.
     */
    private boolean suppressAdClick = false;

    public DspWebViewClient(String placementId, WebEventListener webEventListener) {
        this(false, placementId, webEventListener);
    }

    public DspWebViewClient(boolean suppressAdClick, String placementId, WebEventListener webEventListener) {
        this.suppressAdClick = suppressAdClick;
        this.placementId = placementId;
        this.webEventListener = webEventListener;
    }

    public void setSuppressAdClick(boolean suppressAdClick) {
        this.suppressAdClick = suppressAdClick;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        AdLogger.log("[DspWebViewClient] onLoadResource url:" + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdLogger.log("[DspWebViewClient] onPageFinished url:" + url);
        if (webEventListener != null) {
            webEventListener.onLoadFinished();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdLogger.log("[DspWebViewClient] onPageStarted url:" + url);
        if (webEventListener != null) {
            webEventListener.onLoadStart();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            // Only the first error of the page itself is reported; failed sub-resources (an image,
            // a tracker) and later errors are dropped.
            if (!errorReported && request.isForMainFrame()) {
                errorReported = true;
                if (webEventListener != null) {
                    int code = -1;
                    String message = "webview load error";

                    // The WebView calls this overload from API 23 on; before that, the one below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        code = error.getErrorCode();
                        message = error.getDescription().toString();
                    }
                    webEventListener.onError(code, message);
                }
            }
        } catch (Exception e) {
            // Any exception while reading the request or the error is printed and swallowed
            // instead of propagating into the WebView.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Before API 23 only this overload runs, for the page itself; from 23 on the one above
        // reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !errorReported) {
            errorReported = true;
            if (webEventListener != null) {
                webEventListener.onError(errorCode, description);
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        AdLogger.log("[DspWebViewClient] shouldInterceptRequest new");
        // WebResourceRequest and its getUrl exist from API 21; on older devices the string
        // overload below does the interception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AdLogger.log("[DspWebViewClient] shouldInterceptRequest request url:" + request.getUrl());
            String src = request.getUrl().toString();
            if (!TextUtils.isEmpty(src)) {
                String suffix = src.substring(src.lastIndexOf(".") + 1);
                // The placement's folder that PreLoadWebClient downloads into.
                String subPath = FileCacheManager.CACHE_DIR + placementId;
                FileCacheManager fileCacheManager = FileCacheManager.getInstance(view.getContext());
                String fileName = IdGenerator.generate(src) + "." + suffix;
                // Null when nothing is cached under that name, and the request then falls through
                // to the default handling.
                File original = fileCacheManager.getCachedFile(fileName, subPath);
                if (original != null) {
                    AdLogger.log("[DspWebViewClient] shouldInterceptRequest cached file:" + original.getAbsolutePath());
                    try {
                        FileInputStream fileInputStream = new FileInputStream(original);
                        // The MIME type comes from the cached file's own extension; the open
                        // stream is handed to the WebView, which reads the response from it.
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(original.getAbsolutePath())), "UTF-8", fileInputStream);
                    } catch (FileNotFoundException e) {
                        // If the file cannot be opened after the lookup, the request falls back to
                        // the default handling below.
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        AdLogger.log("[DspWebViewClient] shouldInterceptRequest url:" + url);
        // Uses the same naming as the request overload, without its empty check; a url with no dot
        // again yields the whole url as its suffix.
        String suffix = url.substring(url.lastIndexOf(".") + 1);
        String subPath = FileCacheManager.CACHE_DIR + placementId;
        FileCacheManager fileCacheManager = FileCacheManager.getInstance(view.getContext());
        String fileName = IdGenerator.generate(url) + "." + suffix;
        File original = fileCacheManager.getCachedFile(fileName, subPath);
        if (original != null) {
            try {
                FileInputStream fileInputStream = new FileInputStream(original);
                return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(original.getAbsolutePath())), "UTF-8", fileInputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdLogger.log("[DspWebViewClient] shouldOverrideUrlLoading url:" + url);
        // Every navigation the page attempts is reported as a click, before any decision about
        // opening it.
        if(webEventListener!=null){
            webEventListener.onClick(url);
        }
        if (!suppressAdClick) {
            // Opens the URL through AdClickOpener; the two callbacks only log the outcome.
            AdClickOpener.open(view.getContext(), new OnAdClickOpenListener() {
                @Override
                public void openFailed(int code, String errorMessage) {
                        Log.e("adcove","open failed code:" + code + ",message:" + errorMessage);
                }

                @Override
                public void openSuccess() {
                        Log.e("adcove","open success");
                }
            }, 10, url);
        }
        // Returning true keeps the WebView from loading the link itself, so the ad page stays
        // shown whether or not the link was opened.
        return true;
    }
}
