/*
 * Runs one request asynchronously. execute serializes through the subclass and hands the JSON to a
 * RequestFactory, either the one set or the shared one. OkHttp calls back on its own thread, where
 * every outcome becomes an ApiResponse passed to deliver. deliver moves the result to the main
 * thread. A subclass supplies only serializeRequest and parseResponse; sending, status checks,
 * closing the response and thread hand-off all stay here.
 */
package com.talvirio.sdk.network.request;

import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.KSResponseEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.request.body.RequestBody;
import com.talvirio.sdk.network.request.body.ResponseBody;
import com.talvirio.sdk.network.response.ApiResponse;
import com.talvirio.sdk.network.util.RequestFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One HTTP call to a server endpoint: the subclass serializes the data, the factory sends it,
 * the subclass parses the answer into the response envelope. The result reaches the callback on
 * the main thread: errNum 0 is a success, anything else (or no answer) a failure.
 */
public abstract class BaseRequest<Q, R> {

    /**
     * Negative, so these differ from the HTTP status codes that a non-2xx answer reports as
     * errNum.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;

    /**
     * Created at class load on the main looper; every callback invocation is posted through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final BaseContext context;
    protected final String url;
    /**
     * Optional; while null, execute uses RequestFactory.getInstance().
     */
    private RequestFactory factory;

    public BaseRequest(BaseContext context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setFactory(RequestFactory factory) {
        this.factory = factory;
    }

    protected abstract KSResponseEntity<R> parseResponse(ResponseBody<R> responseBody);

    protected abstract String serializeRequest(RequestBody<Q> requestBody);

    public void execute(Q data, final ApiCallback<R> callback) {
        RequestFactory requestFactory = factory != null ? factory : RequestFactory.getInstance();
        // The returned string is sent as-is; newPost turns a null into an empty body.
        String json = serializeRequest(new RequestBody<Q>(data));
        AdLogger.debug("[Request] " + url + " " + json);
        // enqueue returns at once, so execute never blocks and its caller gets the result only
        // through the callback.
        requestFactory.newPost(url, json).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than a
                // null message.
                deliver(callback, new ApiResponse<R>(ERROR_NETWORK, String.valueOf(e.getMessage()), null), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so that a failed status still
                    // carries the server's text; with no body it is "".
                    String body = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        // The HTTP status becomes the errNum, for example a 503 answer gives
                        // errNum 503 with the body as message.
                        deliver(callback, new ApiResponse<R>(response.code(), body, null), false);
                        return;
                    }
                    KSResponseEntity<R> entity = parseResponse(new ResponseBody<R>(body));
                    if (entity == null) {
                        // A subclass returns null to signal an answer it could not parse.
                        deliver(callback, new ApiResponse<R>(ERROR_PARSE, "response parse failed", null), false);
                        return;
                    }
                    ApiResponse<R> result = new ApiResponse<R>(entity.getErrNum(), entity.getMessage(), entity.getResponseData());
                    // Only errNum 0 reaches onSuccess; a non-zero errNum keeps the server's
                    // message and data but goes to onFailure.
                    deliver(callback, result, entity.getErrNum() == 0);
                } catch (IOException e) {
                    deliver(callback, new ApiResponse<R>(ERROR_NETWORK, String.valueOf(e.getMessage()), null), false);
                } catch (RuntimeException e) {
                    // not the JSON asked for (a captive portal's page): a parse error, as BidRequest reports it
                    deliver(callback, new ApiResponse<R>(ERROR_PARSE, "response parse failed", null), false);
                } finally {
                    // Runs on every path, the early returns included, so the response is always
                    // closed.
                    response.close();
                }
            }
        });
    }

    /**
     * A null callback drops the result; otherwise the chosen method runs later on the main thread,
     * in posting order.
     */
    private void deliver(final ApiCallback<R> callback, final ApiResponse<R> response, final boolean success) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
        });
    }
}
