/*
 * Thin network manager that sends a bidding config request bound to its context and passes the
 * callback straight to the base request machinery.
 */
package com.talvirio.sdk.ads.bidding.dsp;

import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.manager.BaseManager;
import com.talvirio.sdk.entity.SDKBiddingConfigResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;

public class BiddingConfigManager extends BaseManager<BiddingConfigContext> {

    public BiddingConfigManager(BiddingConfigContext context) {
        super(context);
    }

    public void requestConfig(SDKRequestEntity requestEntity, ApiCallback<SDKBiddingConfigResponseEntity> callback) {
        // A new request object is built for every call.
        request(BiddingConfigRequest.create(context), requestEntity, callback);
    }
}
