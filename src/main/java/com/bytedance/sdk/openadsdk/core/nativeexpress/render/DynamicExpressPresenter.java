/*
 * Renders an ad through a dynamic template inside an express container and reports the outcome to
 * a render chain. The constructor builds a DynamicRenderer from the request's material meta,
 * converted ad size, ad info and slot, then attaches the container. startRender marks the tracker,
 * installs a listener and starts the render. On success the tracker records timing and the chain
 * listener gets the renderer. On failure control passes to the next render in the chain if one
 * exists; otherwise the error code goes to the listener.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress.render;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.dynamic.renderer.DynamicRenderer;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.core.model.RenderResult;
import com.bytedance.sdk.openadsdk.core.nativeexpress.DynamicWidget;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressContainer;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressRenderListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;

public class DynamicExpressPresenter implements ExpressRender {

  private RenderRequest renderDelegate;
  private Context context;
  private ExpressContainer expressContainer;

  private DynamicRenderer dynamicRenderer;


  public DynamicExpressPresenter(Context context, RenderRequest renderDelegate, ExpressContainer expressContainer, boolean isFullScreen) {
    this.context = context;
    this.renderDelegate = renderDelegate;
    this.expressContainer = expressContainer;
    // The material meta is dereferenced right away, so a request without one makes the constructor
    // throw NullPointerException.
    MaterialMeta materialMeta = renderDelegate.getMaterialMeta();
    dynamicRenderer = new DynamicRenderer(this.context, isFullScreen, materialMeta);
    // The request's ad size goes through DeviceInfo.toDynamicSize before the renderer sees it.
    dynamicRenderer.setMaterialMeta(materialMeta).setRenderSource(materialMeta.getRenderSource()).setTemplateInfo(materialMeta.getTemplateInfo())
            .setAdSize(DeviceInfo.toDynamicSize(renderDelegate.getAdSize())).setAdInfo(DeviceInfo.getAdInfo(materialMeta)).setAdSlot(renderDelegate.getAdSlot());
    dynamicRenderer.setExpressContainer(this.expressContainer);
  }

  @Override
  public void release() {

  }

  @Override
  public void pause() {

  }

  @Override
  public void resume() {

  }

  @Override
  public boolean startRender(RenderChain callback) {
    // The tracker is started before the listener is set and the render begins, so its timing
    // covers the whole render.
    renderDelegate.getRenderTracker().startDynamicRender();
    dynamicRenderer.setRenderListener(new RenderListener() {
      @Override
      public void onRenderSuccess(View view, RenderResult result) {
        // The dynamic render is closed before success is recorded, and both happen even when no
        // listener exists.
        renderDelegate.getRenderTracker().finishDynamicRender();
        renderDelegate.getRenderTracker().recordRenderSuccess();
        ExpressRenderListener listener = callback.getListener();
        if (listener == null) return;
        // The renderer, not the view passed to this callback, is reported as the success source.
        listener.onRenderSuccess(dynamicRenderer, result);
      }

      @Override
      public void onRenderFail(int code) {
        renderDelegate.getRenderTracker().failDynamicRender();
        // hand over to the next render in the chain when one is available
        if (callback.hasNextRender(DynamicExpressPresenter.this)) {
          // The presenter passes itself so the chain can find what follows it; the listener is not
          // told of the failure here.
          callback.nextRender(DynamicExpressPresenter.this);
        } else {
          ExpressRenderListener listener = callback.getListener();
          if (listener == null) return;
          listener.onRenderFail(code);
        }
      }
    });
    // The listener is installed first so any result the render reports reaches the chain.
    dynamicRenderer.render();
    // Always returns true; success or failure arrives only through the listener.
    return true;
  }

  public DynamicWidget getDynamicWidget() {
    if (dynamicRenderer != null) return dynamicRenderer.getWidget();
    return null;
  }
}
