/*
 * Turns one shown ad into a single analytics event, ad_impression. The event carries the
 * placement, ad id, format, network source, real source and its id, with the revenue as value and
 * the currency always set to USD.
 */
package com.talvirio.sdk.ads;

import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.other.FirebaseLog;

/**
 * Reports each shown ad with its revenue (impression-level revenue).
 */
public class ImpressionTracker {

    /**
     * An eager singleton, created once when the class loads.
     */
    private static final ImpressionTracker INSTANCE = new ImpressionTracker();

    public static ImpressionTracker getInstance() {
        return INSTANCE;
    }

    public void recordImpression(NoxAd ad) {
        // A null ad logs nothing.
        if (ad == null) {
            return;
        }
        FirebaseLog.getInstance().logEvent("ad_impression",
                "pid", ad.getPlacementId(),
                "ad_id", ad.getAdId(),
                "ad_format", ad.getAdFormat(),
                "ad_source", ad.getNetworkSourceName(),
                "real_source", ad.getRealSourceName(),
                "real_source_id", ad.getRealSourceId(),
                "value", ad.getRevenue(),
                "currency", "USD");
    }
}
