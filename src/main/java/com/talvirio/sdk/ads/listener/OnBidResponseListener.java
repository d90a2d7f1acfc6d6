package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.SDKBidResponseEntity;

/**
 * Result of a DSP bid request; the entity on failure may be null.
 */
public interface OnBidResponseListener {
    void onSuccess(SDKBidResponseEntity bidResponse);

    /**
     * Check bidResponse for null before reading it; code and msg describe the failure.
     */
    void onFailed(SDKBidResponseEntity bidResponse, int code, String msg);
}
