package com.talvirio.sdk.entity;

import com.talvirio.sdk.ads.offline.OfflineAdConfig;

import java.util.Iterator;
import java.util.List;

/**
 * A DSP bid answer: the ads won (adDatas) and the keywords to hand to a pre-bid mediation.
 * parseBidData() keeps the usable ads, stamped with the time they arrived; the bid is a success
 * only when at least one is left.
 */
public class SDKBidResponseEntity {
    private List<OfflineAdConfig> adDatas;
    private String keywords;
    /**
     * Transient, so Gson neither reads nor writes it. It stays false until parseBidData runs.
     */
    private transient boolean success;

    public void parseBidData() {
        // Reset first, so a call on missing or all-null data reports failure even after an earlier
        // success.
        success = false;
        if (adDatas == null) {
            return;
        }
        // All ads of one answer share a single arrival time.
        long now = System.currentTimeMillis();
        for (Iterator<OfflineAdConfig> it = adDatas.iterator(); it.hasNext(); ) {
            OfflineAdConfig ad = it.next();
            if (ad == null) {
                // Nulls are removed in place, so getAdDatas afterwards returns the pruned list.
                it.remove();
            } else {
                ad.setCreateTime(now);
            }
        }
        success = !adDatas.isEmpty();
    }

    public boolean isSuccess() {
        return success;
    }

    public List<OfflineAdConfig> getAdDatas() {
        return adDatas;
    }

    public String getKeywords() {
        return keywords;
    }
}
