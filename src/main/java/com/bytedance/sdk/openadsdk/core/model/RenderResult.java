package com.bytedance.sdk.openadsdk.core.model;

/** The size in pixels that a render gave the ad (or a ViewGroup.LayoutParams constant). */
public class RenderResult {

    public final int width;
    public final int height;

    /**
     * Either value may be MATCH_PARENT, which is -1, when the ad fills its parent.
     */
    public RenderResult(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
