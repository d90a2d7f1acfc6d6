/*
 * Handles bid calls over the network: requestBid creates a fresh BidRequest bound to the owning
 * BidContext on each call and passes it, with the entity and callback, to the base request method.
 */
package com.talvirio.sdk.ads.bid;

import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.manager.BaseManager;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;

public class BidManager extends BaseManager<BidContext> {

    public BidManager(BidContext context) {
        super(context);
    }

    public void requestBid(SDKRequestEntity requestEntity, ApiCallback<SDKBidResponseEntity> callback)
    {
        request(BidRequest.create(context), requestEntity, callback);
    }

}
