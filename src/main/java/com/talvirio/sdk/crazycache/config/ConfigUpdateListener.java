package com.talvirio.sdk.crazycache.config;

/**
 * Result of a placement config fetch.
 */
public interface ConfigUpdateListener {
    /**
     * Called at most once per registration, then the listener is dropped.
     */
    void onUpdateSuccess();

    /**
     * Also called when the fetch succeeded but the placement has no mediation.
     */
    void onUpdateFailed();
}
