package com.talvirio.sdk.export.listener;

/**
 * The app's say on whether an app-open ad may be shown now.
 */
public interface AppOpenAdShowEnable {
    /**
     * Return false to keep an app-open ad from showing at this moment.
     */
    boolean canShow();
}
