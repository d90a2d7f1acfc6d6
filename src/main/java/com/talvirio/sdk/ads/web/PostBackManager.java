/*
 * Posts a tracking call to a postback URL after passing it through RequestUrlBuilder together with
 * the context.
 */
package com.talvirio.sdk.ads.web;

import com.talvirio.sdk.ads.request.RequestUrlBuilder;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.manager.BaseManager;
import com.talvirio.sdk.entity.SDKCallBackRequestEntity;
import com.talvirio.sdk.entity.SDKResponseEntity;

public class PostBackManager extends BaseManager<PostBackContext> {

    public PostBackManager(PostBackContext context) {
        super(context);
    }

    public void postBack(String postUrl, final ApiCallback<SDKResponseEntity> callback) {
        SDKCallBackRequestEntity requestEntity = new SDKCallBackRequestEntity();
        // The body is a freshly created SDKCallBackRequestEntity with no fields set here, and the
        // caller's callback gets the response.
        post(RequestUrlBuilder.build(context, postUrl), requestEntity, callback);
    }
}
