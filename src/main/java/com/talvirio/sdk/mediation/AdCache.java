package com.talvirio.sdk.mediation;

import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads loaded for the SDK's own (Telnono) placements, keyed by placement id. A native
 * placement can hold several ads, picked by index; every other format holds one.
 */
public class AdCache {

    private static AdCache instance;

    private final Map<String, List<NoxAd>> ads = new HashMap<>();

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    /**
     * Native ads are added after the ones already held; any other ad replaces the pid's ad.
     */
    public synchronized void put(String pid, NoxAd ad) {
        List<NoxAd> list = ads.get(pid);
        // Any non-native ad starts a fresh list and drops whatever the pid held. A native ad put
        // after a non-native one is appended behind it.
        if (list == null || !(ad instanceof NativeAd)) {
            list = new ArrayList<>();
            ads.put(pid, list);
        }
        list.add(ad);
    }

    public synchronized NoxAd get(String pid) {
        List<NoxAd> list = ads.get(pid);
        // The ad is read without removing it; an empty list reads as no ad.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Takes the pid's first ad out of the cache.
     */
    public synchronized NoxAd take(String pid) {
        List<NoxAd> list = ads.get(pid);
        // Taking index 0 makes the next ad first. The emptied list stays in the map and reads as
        // no ad.
        return list == null || list.isEmpty() ? null : list.remove(0);
    }

    public synchronized void remove(String pid) {
        // This drops every ad of the pid at once.
        ads.remove(pid);
    }

    public synchronized RewardedVideoAd getRewardAd(String pid) {
        NoxAd ad = get(pid);
        // Returns null when the first ad is of another format.
        return ad instanceof RewardedVideoAd ? (RewardedVideoAd) ad : null;
    }

    /**
     * A negative index asks for the first native ad of the pid.
     */
    public synchronized NativeAd getNativeAd(String pid, int index) {
        List<NoxAd> list = ads.get(pid);
        // Any negative index reads slot 0. Null comes back when the index is past the end or the
        // slot holds a non-native ad.
        int i = Math.max(index, 0);
        if (list == null || i >= list.size() || !(list.get(i) instanceof NativeAd)) {
            return null;
        }
        return (NativeAd) list.get(i);
    }
}
