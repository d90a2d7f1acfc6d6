package com.talvirio.sdk.export.entity;

/**
 * A loaded native ad as the public API hands it out and takes it back to show it: the placement
 * it is cached for, and what the ad shows (title, icon, size in dp).
 */
public class AiadNative {
    /**
     * The show call uses this placement id to find the cached ad again.
     */
    private final String placementId;
    private final String adId;
    private final String title;
    private final String iconUrl;
    /**
     * Width and height are in dp, not pixels.
     */
    private final int width;
    private final int height;

    /**
     * Every field is final, so a changed ad needs a new instance.
     */
    public AiadNative(String placementId, String adId, String title, String iconUrl, int width, int height) {
        this.placementId = placementId;
        this.adId = adId;
        this.title = title;
        this.iconUrl = iconUrl;
        this.width = width;
        this.height = height;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
