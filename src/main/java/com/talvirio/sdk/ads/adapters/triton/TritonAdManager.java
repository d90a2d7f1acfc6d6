/*
 * Keeps one process-wide test-mode flag in a shared instance that is created on the first
 * getInstance call; the flag starts false and is read back through isTestMode.
 */
package com.talvirio.sdk.ads.adapters.triton;

public class TritonAdManager {
    private static TritonAdManager instance;

    private boolean isTest = false;

    public static TritonAdManager getInstance() {

        if (instance == null) {
            instance = new TritonAdManager();
        }

        return instance;
    }

    public void setTestMode(boolean isTest) {
        this.isTest = isTest;
    }

    public boolean isTestMode() {
        return isTest;
    }
}
