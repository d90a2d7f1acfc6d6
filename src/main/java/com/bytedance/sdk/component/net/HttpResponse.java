/*
 * Holds one finished HTTP exchange as HttpRequestBuilder delivers it to a NetCallback; its fields
 * are fixed at construction.
 */
package com.bytedance.sdk.component.net;

import java.util.Map;

/** The answer to a request: status code, body text and headers. */
public class HttpResponse {

    private final int code;
    private final String body;
    private final Map<String, String> headers;

    public HttpResponse(int code, String body, Map<String, String> headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    /**
     * Only the 2xx range counts: 200 and 204 give true, while 304 and 404 give false.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
