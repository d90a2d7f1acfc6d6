package com.talvirio.sdk.mediation;

import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;

/**
 * Runs the server bid that comes before a mediation load, through the SDK's bid context. The
 * listener hears exactly one outcome; a missing context is a failure.
 */
public class BidRequester {
    private static final String TAG = "BidRequester";

    private static BidRequester instance;

    public static synchronized BidRequester getInstance() {
        if (instance == null) {
            instance = new BidRequester();
        }
        return instance;
    }

    /**
     * @param bidType BidContext.BID_BANNER, BID_INTERSTITIAL, BID_NATIVE or BID_REWARD_VIDEO
     */
    public void request(int bidType, String mediation, String pid, AdSize size, OnBidResponseListener listener) {
        AdLogger.log(TAG, "bid type:" + bidType + ",mediation:" + mediation + ",pid:" + pid);
        // The bid context is looked up by name on every request.
        BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (bidContext == null) {
            // No context means the listener fails with code -1 and a null response.
            listener.onFailed(null, -1, "bid context is null");
            return;
        }
        // The caller's listener is passed through, so the bid context answers it directly.
        bidContext.getBidResponse(false, pid, size, listener);
    }
}
