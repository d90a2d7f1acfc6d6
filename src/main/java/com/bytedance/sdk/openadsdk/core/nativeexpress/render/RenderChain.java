/*
 * Keeps the listener and the fixed-order list of steps; a step that cannot finish calls nextRender
 * with itself to start the step after it.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress.render;

import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressRenderListener;

import java.util.Arrays;
import java.util.List;

/** The renderers of an express ad, tried in order until one succeeds. */
public class RenderChain {

    private final ExpressRenderListener listener;
    private final List<ExpressRender> renders;

    public RenderChain(ExpressRenderListener listener, ExpressRender... renders) {
        this.listener = listener;
        this.renders = Arrays.asList(renders);
    }

    public ExpressRenderListener getListener() {
        return listener;
    }

    public boolean hasNextRender(ExpressRender current) {
        // indexOf finds the first match, so a step listed twice resolves to its first place; an
        // unknown step gives -1 and so false.
        int index = renders.indexOf(current);
        return index >= 0 && index + 1 < renders.size();
    }

    public void nextRender(ExpressRender current) {
        if (hasNextRender(current)) {
            renders.get(renders.indexOf(current) + 1).startRender(this);
        }
    }
}
