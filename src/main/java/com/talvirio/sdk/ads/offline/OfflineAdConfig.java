package com.talvirio.sdk.ads.offline;

/**
 * Offline ad data extended with video, end card, raw HTML, icon and auto-close settings.
 * htmlContent is a field separate from the inherited adHtml, and neither setter writes to the
 * other.
 */
public class OfflineAdConfig extends OfflineAdInfo {
    private String videoUrl;
    private String endCardUrl;
    private String htmlContent;
    private String iconUrl;
    private boolean autoClose;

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
}
