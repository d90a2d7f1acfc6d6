package com.bytedance.sdk.openadsdk.core.nativeexpress.render;

/** One step of a render chain: a way to render an express ad. */
public interface ExpressRender {

    void release();

    void pause();

    void resume();

    /** Starts rendering; the result goes to the chain's listener, or on to the chain's next step. */
    boolean startRender(RenderChain chain);
}
