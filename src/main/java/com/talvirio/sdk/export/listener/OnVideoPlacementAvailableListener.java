package com.talvirio.sdk.export.listener;

/**
 * Tells that a network's placement became available or not.
 */
public interface OnVideoPlacementAvailableListener {
    /**
     * The same callback reports both gaining and losing availability; read available.
     */
    void onVideoPlacementAvailableListener(String placementId, boolean available);
}
