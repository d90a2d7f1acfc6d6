package com.bytedance.sdk.component.net.callback;

import com.bytedance.sdk.component.net.HttpResponse;
import com.bytedance.sdk.component.net.request.HttpRequest;

import java.io.IOException;

/** Called once a request has an answer, or could not be sent. Runs on the network thread. */
public interface NetCallback {

    void onResponse(HttpRequest req, HttpResponse resp);

    /**
     * Gets the same request object that onResponse would have had. e says why the send failed.
     */
    void onFailure(HttpRequest req, IOException e);
}
