/*
 * Reads the SIM card state through the telephony service of the SDK's app context.
 */
package com.bytedance.sdk.openadsdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.openadsdk.core.AppContext;

public class SimInfo {

    /** TelephonyManager's SIM state (SIM_STATE_UNKNOWN without a telephony service). */
    public static int getSimState() {
        // The service is looked up again on each call; nothing is cached.
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // When there is no telephony service, this returns the unknown state instead of throwing.
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
    }
}
