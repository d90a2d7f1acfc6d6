package com.bytedance.sdk.openadsdk.core.nativeexpress.render;

import android.util.SizeF;

import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

/** An express ad that asks to be rendered: its material, its size in dp and its slot's code id. */
public class RenderRequest {

    private final MaterialMeta materialMeta;
    private final SizeF adSize;
    private final String adSlot;
    /**
     * Each request has its own tracker, so timings of different ads do not mix.
     */
    private final RenderTracker renderTracker = new RenderTracker();

    public RenderRequest(MaterialMeta materialMeta, SizeF adSize, String adSlot) {
        this.materialMeta = materialMeta;
        // adSize is in dp.
        this.adSize = adSize;
        this.adSlot = adSlot;
    }

    public MaterialMeta getMaterialMeta() {
        return materialMeta;
    }

    public SizeF getAdSize() {
        return adSize;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public RenderTracker getRenderTracker() {
        return renderTracker;
    }
}
