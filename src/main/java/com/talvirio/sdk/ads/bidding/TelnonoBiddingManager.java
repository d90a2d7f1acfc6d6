/*
 * Looks up a cached ad for a placement according to its configured placement type, and reports
 * whether one exists and what its CPM is. Both public methods go through findAd, which asks
 * AdPlacementManager for the type and then asks AdCache for either a reward ad or the native ad at
 * the given index.
 */
package com.talvirio.sdk.ads.bidding;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.mediation.AdCache;
import com.talvirio.sdk.log.AdLogger;

public class TelnonoBiddingManager {


    /**
     * Created on the first getInstance call and reused after that.
     */
    private static TelnonoBiddingManager instance;
    public static TelnonoBiddingManager getInstance() {
        if (instance == null) {
            instance = new TelnonoBiddingManager();
        }
        return instance;
    }

    // placement type 5: rewarded ad, 4: native ad
    private NoxAd findAd(String adId, int adindex) {
        NoxAd ad = null;
        int placementType = AdPlacementManager.getInstance().getPlacementType(adId);
        // Any other placement type yields null, so getPrice returns -1 and hasBid returns false.
        // adindex is used only for native lookups.
        if (placementType == 5) {
            ad = AdCache.getInstance().getRewardAd(adId);
        } else if (placementType == 4) {
            ad = AdCache.getInstance().getNativeAd(adId, adindex);
        }
        return ad;
    }

    public float getPrice(String adId, int adindex) {
        // A value of -1 means no cached ad was found; otherwise the ad's CPM is returned
        // unchanged.
        float cpm = -1;
        NoxAd ad = findAd(adId, adindex);
        if (ad != null) {
            cpm = ad.getCpm();
            AdLogger.log("TelnoNoBiddingManager", "getTelnoNoResultPrice cpm:" + ad.getCpm());
        }
        return cpm;
    }

    public boolean hasBid(String adId, int adindex) {
        NoxAd ad = findAd(adId, adindex);
        return ad != null;
    }

}
