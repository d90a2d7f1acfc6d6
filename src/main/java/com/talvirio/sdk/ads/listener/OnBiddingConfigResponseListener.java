package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.SDKBiddingConfigResponseEntity;

/**
 * Result of a bidding config request.
 */
public interface OnBiddingConfigResponseListener {
    void onSuccess(SDKBiddingConfigResponseEntity response);

    /**
     * A failure carries no response entity, only a code and a message.
     */
    void onFailed(int code, String msg);
}
