/*
 * Sends tracking postbacks, one request per URL, through a PostBackManager bound to this context;
 * their outcomes are ignored.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.response.ApiResponse;
import com.talvirio.sdk.entity.SDKResponseEntity;

import java.util.List;

public class PostBackContext extends BaseContext {

    PostBackManager postBackManager = null;

    public PostBackContext(BaseContext context, Context base) {
        super(context, base);
        // Created after super, so the manager receives the fully built context.
        postBackManager = new PostBackManager(this);
    }


    public void postbackTracking(String url) {
        // Both callbacks are empty: a failed postback is neither retried nor reported.
        postBackManager.postBack(url, new ApiCallback<SDKResponseEntity>() {
            @Override
            public void onSuccess(ApiResponse<SDKResponseEntity> response) {

            }

            @Override
            public void onFailure(ApiResponse<SDKResponseEntity> response) {

            }
        });
    }

    public void postbackTracking(List<String> urls) {
        // A null or empty list sends nothing; otherwise each URL gets its own request, duplicates
        // included.
        if (urls == null || urls.size() == 0) {
            return;
        }
        for (String url : urls) {
            postbackTracking(url);
        }
    }
}
