/*
 * Receives either a successful HTTP response with its body text, or a failed request.
 */
package com.talvirio.sdk.ads.adapters.triton.network;

import okhttp3.Request;
import okhttp3.Response;

public interface RequestCallback {

    void onSuccess(Response response, String rspBody);

    void onFailed(Request request, Exception e);
}
