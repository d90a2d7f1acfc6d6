package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** An ad's material: where it came from, its dynamic template (null when it has none) and its ad info. */
public class MaterialMeta {

    private final int renderSource;
    private final JSONObject templateInfo;
    private final JSONObject adInfo;

    /**
     * templateInfo may be null. DynamicRenderer treats null and an empty template the same way.
     */
    public MaterialMeta(int renderSource, JSONObject templateInfo, JSONObject adInfo) {
        this.renderSource = renderSource;
        this.templateInfo = templateInfo;
        this.adInfo = adInfo;
    }

    public int getRenderSource() {
        return renderSource;
    }

    public JSONObject getTemplateInfo() {
        return templateInfo;
    }

    public JSONObject getAdInfo() {
        return adInfo;
    }
}
