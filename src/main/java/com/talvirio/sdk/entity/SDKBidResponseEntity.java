package com.talvirio.sdk.entity;

import com.talvirio.sdk.ads.offline.OfflineAdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A DSP bid answer: the ads won ({@code ads}) and the keywords to hand to a pre-bid mediation.
 * parseBidData() keeps the usable ads, stamped with the time they arrived; the bid is a success
 * only when at least one is left.
 */
public class SDKBidResponseEntity {
    private List<OfflineAdConfig> ads;
    private String keywords;
    private transient List<OfflineAdConfig> adDatas;

    public void parseBidData() {
        adDatas = new ArrayList<>();
        if (ads == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (OfflineAdConfig ad : ads) {
            if (ad != null) {
                ad.setCreateTime(now);
                adDatas.add(ad);
            }
        }
    }

    public boolean isSuccess() {
        return adDatas != null && !adDatas.isEmpty();
    }

    public List<OfflineAdConfig> getAdDatas() {
        return adDatas;
    }

    public String getKeywords() {
        return keywords;
    }
}
