/*
 * Fetches the bidding config for one placement and stores it in BiddingConfigStore before
 * reporting back. The request carries the app key, token and geo taken from the parent context.
 * Success is reported only when the store holds mediations for that placement after saving.
 * Otherwise the listener gets -2 when nothing matched, -3 when the response carries no data, or
 * the server's error number and message on network failure. Every listener call is skipped when
 * the listener is null.
 */
package com.talvirio.sdk.ads.bidding.dsp;

import android.content.Context;

import com.talvirio.sdk.ads.listener.OnBiddingConfigResponseListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.response.ApiResponse;
import com.talvirio.sdk.entity.SDKBiddingConfigResponseEntity;
import com.talvirio.sdk.entity.SDKBiddingConfigRootEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;

import java.util.ArrayList;

public class BiddingConfigContext extends BaseContext {

    /**
     * Built during field initialization with this context as its owner, so it exists before the
     * constructor body runs.
     */
    private BiddingConfigManager biddingConfigManager = new BiddingConfigManager(this);

    public BiddingConfigContext(BaseContext parentContext, Context context) {
        super(parentContext, context);

    }

    public void getBiddingConfig(String placementId, OnBiddingConfigResponseListener listener) {
        final SDKRequestEntity requestEntity = new SDKRequestEntity();
        requestEntity.initRequestEntity(context, parentContext.getAppInfo().getAppkey(), placementId, parentContext.getAppInfo().getToken());
        requestEntity.setGeo(parentContext.getGeo());
        biddingConfigManager.requestConfig(requestEntity, new ApiCallback<SDKBiddingConfigResponseEntity>() {
            @Override
            public void onSuccess(ApiResponse<SDKBiddingConfigResponseEntity> response) {
                SDKBiddingConfigResponseEntity biddingConfigResponseEntity = response.getData();
                if (biddingConfigResponseEntity != null) {
                    ArrayList<SDKBiddingConfigRootEntity> configList = biddingConfigResponseEntity.getPids();
                    // 缓存到本地，用于请求竞价广告时使用
                    BiddingConfigStore.getInstance().saveConfigs(placementId, configList);
                    // Checked after saving because saveConfigs keeps only entries for this exact
                    // placement. A response that lists only other placements therefore ends in -2,
                    // unless an earlier call already stored this one.
                    if (BiddingConfigStore.getInstance().hasConfig(placementId)) {
                        if (listener != null) {
                            listener.onSuccess(biddingConfigResponseEntity);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(-2, "bidding config unable");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(-3, "bidding config result null");
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse<SDKBiddingConfigResponseEntity> response) {
                if(listener != null){
                    listener.onFailed(response.getErrNum(),response.getMessage());
                }
            }
        });

    }
}
