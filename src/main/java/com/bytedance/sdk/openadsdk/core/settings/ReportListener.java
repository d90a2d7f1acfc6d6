package com.bytedance.sdk.openadsdk.core.settings;

import org.json.JSONObject;

/** Where DeviceReporter hands the settings it fetched. */
public interface ReportListener {

    /** Falls back to the settings kept from before. */
    void reload();

    /** Takes the key/value settings the server sent. */
    void apply(JSONObject settings);
}
