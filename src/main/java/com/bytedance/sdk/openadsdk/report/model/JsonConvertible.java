package com.bytedance.sdk.openadsdk.report.model;

import org.json.JSONObject;

/** A model that reports itself as JSON. */
public interface JsonConvertible {

    /**
     * Each report model builds and returns its own fields as one JSON object.
     */
    JSONObject toJson();
}
