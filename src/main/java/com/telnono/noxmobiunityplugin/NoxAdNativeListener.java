package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

/**
 * Unity's native ad: the placement id it shows (its native id), its place (px) and size (dp), the
 * load result (code 0 with the ad, or the error with null) and the SDK's show events.
 */
public interface NoxAdNativeListener extends OnNativeShowListener {
    String getNativeID();

    int getPoX();

    int getPoY();

    int getWidth();

    int getHeight();

    /**
     * Check the event's code before using data: on an error data is null.
     */
    void onRequestFinish(NoxEvent event, AiadNative data);
}
