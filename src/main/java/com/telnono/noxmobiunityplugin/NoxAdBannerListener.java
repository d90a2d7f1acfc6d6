package com.telnono.noxmobiunityplugin;

/**
 * Unity's banner: the placement id it shows (its banner id), where and how large it is (px for the
 * position and offsets, dp for the size), and what it hears back.
 */
public interface NoxAdBannerListener {
    /**
     * Placement id of the banner these calls describe and report for.
     */
    String getBannerID();

    int getPoX();

    int getPoY();

    /**
     * One of BannerHandler's fixed positions (0 top, 1 bottom, 2 top left, 3 top right,
     * 4 bottom left, 5 bottom right, 6 center).
     */
    int getFixedPos();

    int getOffsetX();

    int getOffsetY();

    int getWidth();

    int getHeight();

    void onAdImpression();

    void onAdClick();

    /**
     * Receives the SDK's error code and message for this banner.
     */
    void onAdError(int code, String msg);
}
