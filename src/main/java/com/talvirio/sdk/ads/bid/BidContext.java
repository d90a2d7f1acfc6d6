/*
 * Builds a bid request for a placement from the app key, token and geo held by the parent context,
 * sends it through a BidManager, and turns the outcome into one success or failure callback on an
 * OnBidResponseListener. The four-argument getBidResponse delegates to the five-argument one with
 * an ad count of 1. The constructor creates the BidManager with this context, so each BidContext
 * owns one manager that issues its requests.
 */
package com.talvirio.sdk.ads.bid;

import android.content.Context;

import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.response.ApiResponse;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.export.entity.AdSize;

public class BidContext extends BaseContext{

    public static final int BID_NONE = 0;
    public static final int BID_BANNER = 1;
    public static final int BID_VIDEO = 2;
    public static final int BID_INTERSTITIAL = 3;
    public static final int BID_NATIVE = 4;
    public static final int BID_REWARD_VIDEO = 5;

    private BidManager bidManager;

    public BidContext(BaseContext context, Context androidContext) {
        super(context, androidContext);

        bidManager = new BidManager(this);
    }

    public void getBidResponse(boolean testMode,
                               String placementId,
                               final AdSize adSize,
                               int adCount,
                               final OnBidResponseListener listener){
        SDKRequestEntity requestEntity = new SDKRequestEntity();
        // Width and height are set only when a size is given; with a null adSize the entity keeps
        // whatever defaults it has.
        if (adSize != null) {
            requestEntity.setW(adSize.getWidth());
            requestEntity.setH(adSize.getHeight());
        }
        // Key and token are read from parentContext's app info, so that app info must already be
        // set before a bid is requested.
        requestEntity.initRequestEntity(context,
                parentContext.getAppInfo().getAppkey(),
                placementId,
                parentContext.getAppInfo().getToken());
        requestEntity.setGeo(parentContext.getGeo());
        requestEntity.setCache(testMode);
        requestEntity.setAdCount(adCount);

        // Failure codes passed to onFailed are 2 when the parsed response reports no success and 3
        // when the response carries no data; otherwise the transport's own error number and
        // message are passed. The first argument is null in every case.
        bidManager.requestBid(requestEntity, new ApiCallback<SDKBidResponseEntity>() {
            @Override
            public void onSuccess(ApiResponse<SDKBidResponseEntity> response) {

                SDKBidResponseEntity bidResponseEntity = response.getData();

                if(bidResponseEntity != null){
                    // The entity is parsed here before isSuccess is checked, so the listener
                    // receives it already parsed.
                    bidResponseEntity.parseBidData();
                    if(bidResponseEntity.isSuccess()){
                        // A null listener is allowed because every branch checks it; the request
                        // still runs, but its result is dropped.
                        if(listener !=null){
                            listener.onSuccess(bidResponseEntity);
                        }
                    }else {
                        if(listener !=null){
                            listener.onFailed(null,2,"bid fail");
                        }
                    }
                }else {
                    if(listener !=null){
                        listener.onFailed(null,3,"bid result null");
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse<SDKBidResponseEntity> response) {
                if(listener !=null){
                    listener.onFailed(null,response.getErrNum(),response.getMessage());
                }
            }
        });
    }

    public void getBidResponse(boolean testMode,
                               String placementId,
                               final AdSize adSize,
                               final OnBidResponseListener listener){
        getBidResponse(testMode,placementId,adSize,1,listener);
    }

}
