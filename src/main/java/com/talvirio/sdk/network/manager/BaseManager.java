package com.talvirio.sdk.network.manager;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.KSResponseEntity;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.request.BaseRequest;
import com.talvirio.sdk.network.request.body.RequestBody;
import com.talvirio.sdk.network.request.body.ResponseBody;
import com.talvirio.sdk.network.util.JsonUtil;
import com.talvirio.sdk.network.util.RequestFactory;

/**
 * Sends the requests of one context.
 */
public class BaseManager<T extends BaseContext> {

    protected T context;

    public BaseManager(T context) {
        this.context = context;
    }

    public <Q, R> void request(BaseRequest<Q, R> request, Q data, ApiCallback<R> callback) {
        request.execute(data, callback);
    }

    /**
     * Posts the body as JSON to the url. A JSON answer with an error number is judged by it; any
     * other answer of the server (an empty one included) is a success without data.
     */
    public <R> void post(String url, Object body, ApiCallback<R> callback) {
        BaseRequest<Object, R> request = new BaseRequest<Object, R>(context, url) {
            @Override
            protected KSResponseEntity<R> parseResponse(ResponseBody<R> responseBody) {
                // Starts with no error number or data, so an empty or non-JSON answer still
                // returns this default entity.
                KSResponseEntity<R> result = new KSResponseEntity<R>();
                try {
                    KSResponseEntity<?> answer = JsonUtil.fromJson(responseBody.getBody(), KSResponseEntity.class);
                    // Only the error number and message are copied; any data in the answer is
                    // dropped, since it is parsed without the type R.
                    if (answer != null) {
                        result.setErrNum(answer.getErrNum());
                        result.setMessage(answer.getMessage());
                    }
                } catch (Exception e) {
                    // not a JSON envelope: the server took the post
                }
                return result;
            }

            @Override
            protected String serializeRequest(RequestBody<Object> requestBody) {
                // Only the payload is sent, not the RequestBody wrapper around it.
                return JsonUtil.toJson(requestBody.getData());
            }
        };
        // Each post builds a new request that uses the shared factory instance.
        request.setFactory(RequestFactory.getInstance());
        request(request, body, callback);
    }
}
