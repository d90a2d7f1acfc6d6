/*
 * Logs console messages and JavaScript dialogs while leaving their handling to the default
 * WebChromeClient. It also reports load completion when progress reaches 100. That is a second
 * finish signal besides the web client's onPageFinished, so the listener can receive
 * onLoadFinished more than once for one page.
 */
package com.talvirio.sdk.ads.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.talvirio.sdk.log.AdLogger;

public class DspWebChromeClient extends WebChromeClient {

    private WebEventListener webEventListener;

    public DspWebChromeClient(WebEventListener webEventListener) {
        this.webEventListener = webEventListener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        AdLogger.log("[NoxWebChromeClient] onConsoleMessage:" + consoleMessage.message());
        // Returning the base result keeps the default console handling.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AdLogger.log("[NoxWebChromeClient] onJsAlert url:" + url);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        AdLogger.log("[NoxWebChromeClient] onJsBeforeUnload url:" + url);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AdLogger.log("[NoxWebChromeClient] onJsConfirm url:" + url);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        AdLogger.log("[NoxWebChromeClient] onJsPrompt url:" + url);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Each report of 100 calls onLoadFinished, and nothing here remembers an earlier one, so
        // DspHtmlWebView's flag is what keeps repeats out.
        if (newProgress == 100 && webEventListener != null) {
            webEventListener.onLoadFinished();
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Delegates unchanged to the default quota handling.
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }
}
