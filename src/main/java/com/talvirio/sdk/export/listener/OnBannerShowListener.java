package com.talvirio.sdk.export.listener;

/**
 * Events of a shown banner ad.
 */
public interface OnBannerShowListener {
    void onBannerImpression();

    void onBannerClick();

    /**
     * Called on a failure of the banner, with its code and message.
     */
    void onBannerError(int code, String msg);
}
