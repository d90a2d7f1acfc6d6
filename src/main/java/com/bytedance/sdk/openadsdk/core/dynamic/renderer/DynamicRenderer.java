/*
 * Builds a DynamicWidget for an ad whose material carries a template, sizes it, optionally
 * attaches it to the express container and reports to a RenderListener. Callers configure it
 * through the setters, most of which chain, and then call render. render reads the template, the
 * ad size, the container and the listener, while the full-screen flag fixed at construction
 * decides between matching the parent and using the explicit ad size.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.renderer;

import android.content.Context;
import android.util.Size;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.core.model.RenderResult;
import com.bytedance.sdk.openadsdk.core.nativeexpress.DynamicWidget;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressContainer;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;

import org.json.JSONObject;

/**
 * Renders an ad's dynamic template into a DynamicWidget in the express container. The template
 * engine itself is not part of this library part: the widget gets the ad's size and the template.
 */
public class DynamicRenderer {

    /** The ad's material has no dynamic template. */
    public static final int ERROR_NO_TEMPLATE = 102;

    private final Context context;
    private final boolean fullScreen;
    private MaterialMeta materialMeta;
    private int renderSource;
    private JSONObject templateInfo;
    private Size adSize;
    private JSONObject adInfo;
    private String adSlot;
    private ExpressContainer container;
    private RenderListener listener;
    private DynamicWidget widget;

    public DynamicRenderer(Context context, boolean fullScreen, MaterialMeta materialMeta) {
        this.context = context;
        this.fullScreen = fullScreen;
        this.materialMeta = materialMeta;
    }

    public DynamicRenderer setMaterialMeta(MaterialMeta materialMeta) {
        this.materialMeta = materialMeta;
        return this;
    }

    public DynamicRenderer setRenderSource(int renderSource) {
        this.renderSource = renderSource;
        return this;
    }

    public DynamicRenderer setTemplateInfo(JSONObject templateInfo) {
        this.templateInfo = templateInfo;
        return this;
    }

    public DynamicRenderer setAdSize(Size adSize) {
        this.adSize = adSize;
        return this;
    }

    public DynamicRenderer setAdInfo(JSONObject adInfo) {
        this.adInfo = adInfo;
        return this;
    }

    public DynamicRenderer setAdSlot(String adSlot) {
        this.adSlot = adSlot;
        return this;
    }

    public void setExpressContainer(ExpressContainer container) {
        this.container = container;
    }

    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    public DynamicWidget getWidget() {
        return widget;
    }

    /**
     * The listener must be set before render, since both outcomes go to it; when not full screen,
     * setAdSize must have been called too.
     */
    public void render() {
        // An empty template object counts the same as none and fails with ERROR_NO_TEMPLATE.
        if (templateInfo == null || templateInfo.length() == 0) {
            listener.onRenderFail(ERROR_NO_TEMPLATE);
            return;
        }
        widget = new DynamicWidget(context);
        widget.setTag(templateInfo);
        // Full screen gives MATCH_PARENT (-1) for both sides, so the RenderResult then holds -1
        // and -1 rather than pixels; otherwise a 320x50 ad size gives 320 by 50.
        int width = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : adSize.getWidth();
        int height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : adSize.getHeight();
        // With no container the widget stays detached, yet success is still reported and getWidget
        // returns it.
        if (container != null) {
            container.addView(widget, new ViewGroup.LayoutParams(width, height));
        }
        listener.onRenderSuccess(widget, new RenderResult(width, height));
    }
}
