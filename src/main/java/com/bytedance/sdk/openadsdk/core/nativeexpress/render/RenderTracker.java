/*
 * Uses SystemClock.elapsedRealtime, so timings ignore wall-clock changes; the first start call
 * fixes the overall start, and each dynamic start resets the dynamic mark.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress.render;

import android.os.SystemClock;

import com.bytedance.sdk.component.utils.Logger;

/** Times the render stages of one ad and logs them. */
public class RenderTracker {

    private static final String TAG = "RenderTracker";

    private long start;
    private long dynamicStart;

    public void startNativeRender() {
        begin();
    }

    public void startDynamicRender() {
        dynamicStart = begin();
    }

    public void finishDynamicRender() {
        Logger.debug(TAG, "dynamic render done in " + (SystemClock.elapsedRealtime() - dynamicStart) + " ms");
    }

    public void failDynamicRender() {
        Logger.debug(TAG, "dynamic render failed after " + (SystemClock.elapsedRealtime() - dynamicStart) + " ms");
    }

    public void recordRenderSuccess() {
        Logger.debug(TAG, "rendered in " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    private long begin() {
        long now = SystemClock.elapsedRealtime();
        // Zero marks an unset start, so later begin calls leave it alone. For example, native at
        // 1000 ms, dynamic at 1200 and both finished at 1500 log 500 ms overall and 300 ms
        // dynamic.
        if (start == 0) {
            start = now;
        }
        return now;
    }
}
