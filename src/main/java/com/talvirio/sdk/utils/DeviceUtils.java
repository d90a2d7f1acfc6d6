package com.talvirio.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.talvirio.sdk.entity.SDKDeviceEntity;

/**
 * Device facts the ad requests and players need.
 */
public class DeviceUtils {

    /**
     * The screen size in pixels.
     */
    public static SDKDeviceEntity getDeviceEntity(Context context) {
        // Pixels, not dp, taken from the context's resources at the time of the call.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        SDKDeviceEntity entity = new SDKDeviceEntity();
        entity.setW(metrics.widthPixels);
        entity.setH(metrics.heightPixels);
        return entity;
    }
}
