package com.talvirio.sdk.ads.configration;

import com.talvirio.sdk.entity.PlacementEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's placements as the config server last listed them, keyed by placement id.
 */
public class AdPlacementManager {

    private static AdPlacementManager instance;

    private final Map<String, PlacementEntity> placements = new HashMap<>();

    public static synchronized AdPlacementManager getInstance() {
        if (instance == null) {
            instance = new AdPlacementManager();
        }
        return instance;
    }

    public synchronized void savePlacement(PlacementEntity placement) {
        // A later save with the same placement id replaces the earlier one.
        placements.put(placement.getPlacementId(), placement);
    }

    public synchronized PlacementEntity getPlacement(String pid) {
        return pid == null ? null : placements.get(pid);
    }

    public synchronized List<String> getPlacementIds() {
        // This returns a copy, so callers can iterate over it outside the lock while placements
        // change.
        return new ArrayList<>(placements.keySet());
    }

    /**
     * The placement's ad type (2 banner, 3 rewarded, 4 native, 5 interstitial, 6 audio,
     * 7 app-open), or -1 for an unknown placement.
     */
    public int getPlacementType(String pid) {
        // This goes through the synchronized getPlacement, so it needs no lock of its own.
        PlacementEntity placement = getPlacement(pid);
        return placement == null ? -1 : placement.getAdType();
    }
}
