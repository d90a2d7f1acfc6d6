/*
 * Keeps, per app id, a first-in-first-out queue of saved third-party bidding results, each result
 * being a list of unit ids, and turns the head of that queue into a price. Readers pass a
 * placement id, which is mapped to an app id through BiddingManager on every call, while
 * saveResult takes the app id directly. getCachedPrice only reads the head result and
 * removeFirstResult drops it, so a result stays current until it is explicitly removed. Prices
 * come from BiddingConfigStore candidates matched by unit id.
 */
package com.talvirio.sdk.ads.bidding.cache;

import android.text.TextUtils;

import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.bidding.dsp.BiddingCandidate;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigStore;
import com.talvirio.sdk.log.AdLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class BiddingResultCache {

    private static BiddingResultCache instance;

    /**
     * Keyed by app id; each queue holds saved result lists in the order they were saved, and index
     * 0 is the one all readers use.
     */
    private Map<String, LinkedList<LinkedList<String>>> results = new HashMap<>();

    public static BiddingResultCache getInstance() {
        if (instance == null) {
            instance = new BiddingResultCache();
        }
        return instance;
    }

    /**
     * Scans the head result from its last id to its first and returns the price of the first id
     * whose candidate is found with a nonzero price. It returns -1 when the app id is empty, no
     * queue exists, or no id qualifies. Example: head [a, b], where b is priced 0 and a is priced
     * 1.5, returns 1.5.
     */
    public float getCachedPrice(String placementId) {
        String appId = BiddingManager.getInstance().getAppId(placementId);
        if (!TextUtils.isEmpty(appId) && hasCachedResult(placementId) && results.containsKey(appId)) {
            LinkedList<LinkedList<String>> queue = results.get(appId);
            if (queue != null && queue.size() > 0) {
                LinkedList<String> firstList = queue.get(0);
                AdLogger.debug("[Bidding] get third bidding price cached queue:" + queue);
                AdLogger.debug("[Bidding] get third bidding price first list:" + firstList);
                if (firstList != null && firstList.size() > 0) {
                    for (int i = firstList.size() - 1; i >= 0; i--) {
                        String id = firstList.get(i);
                        BiddingCandidate candidate = BiddingConfigStore.getInstance().findCandidate(placementId, id);
                        if (candidate != null && candidate.getPrice() != 0) {
                            AdLogger.debug("[Bidding] get third bidding price ready to bid id:" + candidate.getId() + ",price:" + candidate.getPrice());
                            return candidate.getPrice();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Appends to the app id's queue, creating the queue when absent; the list is stored by
     * reference, so later changes to it by the caller show in the cache.
     */
    public void saveResult(String appId, LinkedList<String> result) {
        AdLogger.debug("[Bidding] save third bidding result:" + result);
        LinkedList<LinkedList<String>> queue = null;
        if (results.containsKey(appId)) {
            queue = results.get(appId);
        }
        if (queue == null) {
            queue = new LinkedList<>();
        }
        queue.add(result);
        results.put(appId, queue);
        AdLogger.debug("[Bidding] cached queue :" + results);
    }

    /**
     * True only when the mapped app id has a queue with at least one result; unlike the other
     * readers it does not reject an empty app id first.
     */
    public boolean hasCachedResult(String placementId) {
        String appId = BiddingManager.getInstance().getAppId(placementId);
        if (results.containsKey(appId)) {
            LinkedList<LinkedList<String>> queue = results.get(appId);
            if (queue != null && queue.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the server-issued config, not the cached queue; the unit counts if it appears in
     * either the bidding or the waterfall list.
     */
    public boolean isReady(String adUnitId, String thirdPid) {
        // 判断此三方广告源是否在服务端下达的竞价配置内
        return BiddingConfigStore.getInstance().isIncludedInAnyConfig(adUnitId, thirdPid);
    }

    /**
     * Drops the head result, which is the one getCachedPrice reads; it does nothing when the app
     * id is empty or the queue is empty.
     */
    public void removeFirstResult(String placementId) {
        String appId = BiddingManager.getInstance().getAppId(placementId);
        if (!TextUtils.isEmpty(appId) && results.containsKey(appId)) {
            LinkedList<LinkedList<String>> queue = results.get(appId);
            if (queue != null && queue.size() > 0) {
                LinkedList<String> lastList = queue.get(0);
                AdLogger.debug("[Bidding] remove third bidding result:" + lastList);
                queue.remove(0);
            }
        }
    }

}
