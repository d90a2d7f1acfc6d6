package com.bytedance.sdk.openadsdk.core.nativeexpress;

import org.json.JSONObject;

/** The content of an express ad that a native view shows. */
public class ExpressData {

    public final JSONObject content;

    /**
     * ViewRenderer sets content as the host view's tag.
     */
    public ExpressData(JSONObject content) {
        this.content = content;
    }
}
