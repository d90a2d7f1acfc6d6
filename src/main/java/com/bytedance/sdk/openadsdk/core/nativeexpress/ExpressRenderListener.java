package com.bytedance.sdk.openadsdk.core.nativeexpress;

import com.bytedance.sdk.openadsdk.core.model.RenderResult;

/** What a render chain reports: the renderer that succeeded (a ViewRenderer or a DynamicRenderer), or the last failure. */
public interface ExpressRenderListener {

    /**
     * renderer is typed Object because the two renderer classes share no type.
     */
    void onRenderSuccess(Object renderer, RenderResult result);

    void onRenderFail(int code);
}
