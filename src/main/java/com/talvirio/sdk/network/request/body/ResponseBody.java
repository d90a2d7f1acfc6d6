/*
 * Holds an answer's raw text and parses it into a KSResponseEntity of R.
 */
package com.talvirio.sdk.network.request.body;

import com.google.gson.reflect.TypeToken;
import com.talvirio.sdk.entity.KSResponseEntity;
import com.talvirio.sdk.network.util.JsonUtil;

/**
 * The text a server answered, and its parse into the response envelope.
 */
public class ResponseBody<R> {

    private String body;

    public ResponseBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The TypeToken keeps R's generic type so Gson builds the data as R; a null body gives null,
     * malformed JSON throws.
     */
    public KSResponseEntity<R> parse(TypeToken<KSResponseEntity<R>> typeToken) {
        return JsonUtil.fromJson(body, typeToken.getType());
    }
}
