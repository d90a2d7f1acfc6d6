package com.talvirio.sdk.ads.configration;

import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.log.AdLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of network adapters. Each adapter ships in its own module, so it is found by class
 * name and built once through its static setupAdapter(name), which answers null when the
 * network's SDK is missing.
 */
public class AdUnitManager {
    private static final String TAG = "AdUnitManager";

    /**
     * A name missing from this map is never built and always answers null.
     */
    private static final Map<String, String> ADAPTER_CLASSES = new HashMap<>();

    static {
        ADAPTER_CLASSES.put("OdeeoAdapter", "com.talvirio.sdk.ads.adapters.odeeo.OdeeoAdapter");
        ADAPTER_CLASSES.put("StartAppAdapter", "com.talvirio.sdk.ads.adapters.startapp.StartAppAdapter");
        ADAPTER_CLASSES.put("TritonAdapter", "com.talvirio.sdk.ads.adapters.triton.TritonAdapter");
        ADAPTER_CLASSES.put("UnityAdsAdapter", "com.talvirio.sdk.ads.adapters.unityads.UnityAdsAdapter");
    }

    private static AdUnitManager instance;

    private final Map<String, AbstractAdapter> adapters = new HashMap<>();

    public static synchronized AdUnitManager getInstance() {
        if (instance == null) {
            instance = new AdUnitManager();
        }
        return instance;
    }

    /**
     * Returns the adapter registered under the name ("UnityAdsAdapter", "AppLovinMediation"...),
     * or null when the adapter or its network SDK is not in the app.
     */
    public synchronized AbstractAdapter getAvailableAdapter(String adapterName) {
        // This uses containsKey, not a null check, so a cached null for a missing adapter is
        // answered without trying again.
        if (adapters.containsKey(adapterName)) {
            return adapters.get(adapterName);
        }
        AbstractAdapter adapter = null;
        String className = ADAPTER_CLASSES.get(adapterName);
        if (className != null) {
            try {
                // setupAdapter is static, so invoke gets no target object.
                adapter = (AbstractAdapter) Class.forName(className)
                        .getMethod("setupAdapter", String.class).invoke(null, adapterName);
            } catch (Exception | LinkageError e) {
                AdLogger.log(TAG, "adapter " + adapterName + " not available: " + e);
            }
        }
        // A null is stored too, so an unknown or failed name is tried only once per process.
        adapters.put(adapterName, adapter);
        return adapter;
    }
}
