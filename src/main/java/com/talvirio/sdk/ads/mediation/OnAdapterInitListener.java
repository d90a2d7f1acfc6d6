package com.talvirio.sdk.ads.mediation;

/**
 * Result of an adapter's network SDK init.
 */
public interface OnAdapterInitListener {
    void onInitSuccess();

    /**
     * No reason is passed; the listener only learns that the network SDK init failed.
     */
    void onInitFailed();
}
