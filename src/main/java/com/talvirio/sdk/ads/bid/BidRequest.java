/*
 * Describes the bid HTTP call. The request entity is serialized to JSON with Gson, and the
 * response body is parsed into an SDKBidResponseEntity wrapped in a KSResponseEntity with error
 * number 0.
 */
package com.talvirio.sdk.ads.bid;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.network.request.BaseRequest;
import com.talvirio.sdk.network.request.body.RequestBody;
import com.talvirio.sdk.network.request.body.ResponseBody;
import com.talvirio.sdk.network.util.JsonUtil;
import com.talvirio.sdk.network.util.RequestFactory;
import com.talvirio.sdk.entity.KSResponseEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.setting.constants.SettingConstants;
import com.google.gson.Gson;

public class BidRequest extends BaseRequest<SDKRequestEntity, SDKBidResponseEntity> {

    public BidRequest(BaseContext context, String url) {
        super(context, url);
    }

    /**
     * BidManager creates each request through this method. The URL comes from
     * SettingConstants.BID_URL, and the shared RequestFactory instance is attached before the
     * request is returned.
     */
    public static BidRequest create(BaseContext context){
        BidRequest bidRequest = new BidRequest(context, SettingConstants.BID_URL);
        bidRequest.setFactory(RequestFactory.getInstance());
        return bidRequest;
    }

    @Override
    protected KSResponseEntity<SDKBidResponseEntity> parseResponse(ResponseBody<SDKBidResponseEntity> responseBody) {
        SDKBidResponseEntity responseEntity= null;
        // If JSON parsing throws, the stack trace is printed and null is returned instead of a
        // wrapper. When parsing succeeds, errNum is always 0, even if the data is null.
        try {
            responseEntity = JsonUtil.fromJson(responseBody.getBody(), SDKBidResponseEntity.class);
            KSResponseEntity<SDKBidResponseEntity> resp = new KSResponseEntity<SDKBidResponseEntity>();
            resp.setErrNum(0);
            resp.setResponseData(responseEntity);
            return resp;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String serializeRequest(RequestBody<SDKRequestEntity> requestBody) {
        SDKRequestEntity requestData = requestBody.getData();
        // A new Gson is created on each call, and only the data held by requestBody is written
        // out.
        Gson gson = new Gson();
        return gson.toJson(requestData);
    }

}
