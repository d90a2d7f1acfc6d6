/*
 * Preloads an ad page so its resources can later be shown from disk. Each valid resource URL the
 * WebView loads is downloaded by an HtmlCacheTask into the placement's cache folder, under the
 * name DspWebViewClient later looks up. Resources seen before the page finishes are counted, and
 * when the finished downloads reach that count, one result, success or failure, goes to the
 * listener. Every send checks and sets cacheResultSent, so each client sends at most one result;
 * onPageFinished sends success at once for a page that loaded no resource.
 */
package com.talvirio.sdk.ads.web;

import android.graphics.Bitmap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.cache.CacheCallback;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.core.util.IdGenerator;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreLoadWebClient extends WebViewClient {

    private String placementId;

    private WebEventListener webEventListener;

    /**
     * URLs seen before onPageFinished; the size of this map is the number of downloads awaited.
     */
    private Map<String, Boolean> resourceLoadState = new HashMap<>();

    private boolean pageFinished = false;

    /**
     * Downloads finished so far, failed ones included; reset on each page start.
     */
    private int completedCount = 0;

    private boolean cacheResultSent = false;

    /**
     * Maps each resource URL to its expected cache path; a repeated load just overwrites the
     * entry.
     */
    private Map<String,String> localPaths = new HashMap<>();

    /**
     * Distinct URLs in first-seen order, kept parallel to localFilePaths so that the two joined
     * lists line up.
     */
    private List<String> urls = new ArrayList<>();

    private List<String> localFilePaths = new ArrayList<>();

    public PreLoadWebClient(String placementId, WebEventListener webEventListener) {
        this.placementId = placementId;
        this.webEventListener = webEventListener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        AdLogger.log("[DspPreLoadWebClient] onLoadResource url:" + url);
        // skip invalid urls
        if (!URLUtil.isValidUrl(url)) {
            return;
        }
        //记录起止状态
        if (!pageFinished) {
            // Resources loaded after onPageFinished are still downloaded but do not count toward
            // the result.
            resourceLoadState.put(url, false);
        }
        try {
            String suffix = url.substring(url.lastIndexOf(".") + 1);
            String localPath = FileCacheManager.getInstance(view.getContext()).getCacheRoot() + FileCacheManager.CACHE_DIR
                    + placementId + File.separator
                    + IdGenerator.generate(url) + "." + suffix;

            localPaths.put(url, localPath);

            // A URL that was already seen starts no second download, and as a map key above it is
            // counted only once.
            if (urls.contains(url)) return;

            urls.add(url);
            localFilePaths.add(localPath);

            new HtmlCacheTask(placementId).execute(view.getContext(), url, new CacheCallback() {
                @Override
                public void onResult(String path, String unused) {
                    AdLogger.log("[DspPreLoadWebClient] onLoadResource result:" + path);
                    // Runs on the main thread, like the WebViewClient callbacks, so the counter
                    // and the maps are only touched from one thread.
                    completedCount ++;
                    if (!"-1".equals(path)) {
                        // Example: three resources are counted; when the third callback arrives, 3
                        // >= 3, and a path other than "-1" sends success. Whichever callback
                        // brings the count to the total decides the outcome.
                        if (completedCount >= resourceLoadState.size() && !cacheResultSent) {
                            cacheResultSent = true;
                            AdLogger.log("[DspPreLoadWebClient] Wow html cache success");
                            if (webEventListener != null) {
                                OfflineCacheResult offlineCacheResult = new OfflineCacheResult();
                                offlineCacheResult.setLocalPaths(localPaths);
                                offlineCacheResult.setCachedUrls(ListUtils.join(urls));
                                offlineCacheResult.setCachedFilePaths(ListUtils.join(localFilePaths));
                                offlineCacheResult.setSuccess(true);
                                webEventListener.onCachedSuccess(offlineCacheResult);
                            }
                        }
                        if (resourceLoadState.containsKey(url)) {
                            resourceLoadState.put(url, true);
                        }
                    } else {
                        // "-1" marks a failed download; it sends failure only if it is the
                        // callback that completes the count.
                        if (completedCount >= resourceLoadState.size() && !cacheResultSent) {
                            cacheResultSent = true;
                            AdLogger.log("[DspPreLoadWebClient] Wow html cache failed");
                            if (webEventListener != null) {
                                webEventListener.onCachedFailed();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            // A URL or cache-path error is printed, and that resource is left uncached.
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished = true;
        AdLogger.log("[DspPreLoadWebClient] onPageFinished url:" + url);
        if (webEventListener != null) {
            webEventListener.onLoadFinished();
            // A page that loads no resource has nothing to cache.
            if (resourceLoadState.isEmpty() && !cacheResultSent) {
                cacheResultSent = true;
                OfflineCacheResult offlineCacheResult = new OfflineCacheResult();
                offlineCacheResult.setLocalPaths(localPaths);
                offlineCacheResult.setSuccess(true);
                webEventListener.onCachedSuccess(offlineCacheResult);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdLogger.log("[DspPreLoadWebClient] onPageStarted url:" + url);
        // Resets progress for a new page, but the recorded URLs and cacheResultSent remain, so
        // once a result has been sent, later loads on this client send none.
        pageFinished = false;
        completedCount = 0;
        if (webEventListener != null) {
            webEventListener.onLoadStart();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdLogger.log("[DspPreLoadWebClient] shouldOverrideUrlLoading url:" + url);
        // The default handling lets the WebView follow links in place, so while preloading nothing
        // is opened or reported as a click.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
