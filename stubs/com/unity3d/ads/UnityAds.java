/*
 * Stand-in for the Unity Ads 3.x SDK (per-placement load, the legacy listener API): no ad traffic.
 * initialize takes a game id (an empty one is answered with INVALID_ARGUMENT); load makes a placement
 * ready, or reports NO_FILL for the ids that stubs/adnetworks.json lists under "unityads"/"noFill";
 * show plays a ready placement as start, click and finish (COMPLETED), after which it must be loaded
 * again. Every answer reaches the added listeners posted to the main looper.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.stub.AdNetworkData;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public final class UnityAds {

    public enum PlacementState { WAITING, NO_FILL, DISABLED }

    public enum FinishState { COMPLETED }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INIT_SANITY_CHECK_FAIL, INVALID_ARGUMENT, AD_BLOCKER_DETECTED, SHOW_ERROR
    }

    private static final List<IUnityAdsExtendedListener> listeners = new ArrayList<>();
    private static final Set<String> readyPlacements = new HashSet<>();
    private static String gameId;

    private UnityAds() {
    }

    public static synchronized void addListener(IUnityAdsExtendedListener listener) {
        listeners.add(listener);
    }

    public static synchronized void initialize(Context context, String id, boolean test, boolean enablePerPlacementLoad) {
        if (context == null || TextUtils.isEmpty(id)) {
            deliver(l -> l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "context and game id are required"));
            return;
        }
        // Unlike the real SDK, this stub ignores test and enablePerPlacementLoad, so it serves no
        // test ads and never requires load per placement.
        gameId = id;
    }

    public static synchronized void load(String placementId) {
        if (gameId == null) {
            deliver(l -> l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "load before initialize: " + placementId));
        } else if (TextUtils.isEmpty(placementId)) {
            deliver(l -> l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty placement id"));
        } else if (AdNetworkData.marks("unityads", "noFill", placementId)) {
            readyPlacements.remove(placementId);
            deliver(l -> l.onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING, PlacementState.NO_FILL));
        } else {
            readyPlacements.add(placementId);
            deliver(l -> l.onUnityAdsReady(placementId));
        }
    }

    public static synchronized boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static synchronized void show(Activity activity, String placementId) {
        if (activity == null || !readyPlacements.remove(placementId)) {
            deliver(l -> l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placementId));
            return;
        }
        deliver(l -> l.onUnityAdsStart(placementId));
        // Every show reports a click here, whether or not anyone taps, unlike the real SDK.
        deliver(l -> l.onUnityAdsClick(placementId));
        deliver(l -> l.onUnityAdsFinish(placementId, FinishState.COMPLETED));
    }

    public static String getVersion() {
        return "3.7.5";
    }

    /** Posts one event to every listener added so far, on the main looper. */
    private static void deliver(Consumer<IUnityAdsExtendedListener> event) {
        List<IUnityAdsExtendedListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsExtendedListener listener : targets) {
                event.accept(listener);
            }
        });
    }
}
