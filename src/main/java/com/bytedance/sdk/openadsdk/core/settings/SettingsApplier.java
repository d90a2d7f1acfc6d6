package com.bytedance.sdk.openadsdk.core.settings;

import com.bytedance.sdk.component.utils.Logger;

/** Takes the status the server signed with its settings (1 when it is missing or not verified). */
public class SettingsApplier {

    private static volatile int status = 1;

    public static void apply(int newStatus) {
        // The last call wins. volatile makes the new status visible to other threads.
        status = newStatus;
        Logger.debug("SettingsApplier", "status " + status);
    }
}
