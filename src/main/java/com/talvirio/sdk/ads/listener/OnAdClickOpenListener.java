package com.talvirio.sdk.ads.listener;

/**
 * Whether an ad's click target could be opened.
 */
public interface OnAdClickOpenListener {
    void openSuccess();

    /**
     * code and msg describe why the click target could not be opened.
     */
    void openFailed(int code, String msg);
}
