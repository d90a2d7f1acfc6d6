/*
 * Holds the extra creative data for an offline ad on top of the base record it extends: video,
 * end-card and icon URLs, inline markup, an auto-close flag, replay tracking lists, a price and
 * bookkeeping for creatives already cached on the device. Fields are plain strings and flags with
 * accessors, and nothing here is validated, parsed or derived.
 */
package com.talvirio.sdk.ads.offline;

public class OfflineAdConfig extends OfflineAdInfo {
    private String videoUrl;
    private String endCardUrl;
    private String htmlContent;
    private String iconUrl;
    /**
     * Defaults to false until setAutoClose is called.
     */
    private boolean autoClose;
    /** Tracking URLs replayed for impressions and clicks counted offline, comma-separated. */
    private String impressionUrls;
    private String clickUrls;
    /** The cached markup file, and the cached creatives' URLs and local paths, comma-separated. */
    private String cachedFilePath;
    private String cachedUrls;
    private String cachedFilePaths;
    /** The bid price. */
    private String price;

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setEndCardUrl(String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public String getImpressionUrls() {
        return impressionUrls;
    }

    public String getClickUrls() {
        return clickUrls;
    }

    public void setCachedFilePath(String cachedFilePath) {
        this.cachedFilePath = cachedFilePath;
    }

    public void setCachedUrls(String cachedUrls) {
        this.cachedUrls = cachedUrls;
    }

    /**
     * Returns the stored comma-separated string as it was set; no splitting or checking of the
     * paths happens here, so a caller must split it and handle null itself.
     */
    public String getCachedFilePaths() {
        return cachedFilePaths;
    }

    public void setCachedFilePaths(String cachedFilePaths) {
        this.cachedFilePaths = cachedFilePaths;
    }

    public String getPrice() {
        return price;
    }
}
