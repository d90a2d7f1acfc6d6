/*
 * Renders an ad with a native ViewRenderer bound to a host view and forwards the result to the
 * render chain's listener. Unlike the dynamic path, a failure is never handed to another render,
 * and the tracker only marks the start. setExpressData forwards data straight to the renderer.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress.render;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.RenderResult;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressData;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressRenderListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ViewRenderer;

public class ViewExpressPresenter implements ExpressRender {

  private RenderRequest renderDelegate;
  private Context context;
  private ViewRenderer viewRenderer;
  private View hostView;

  public ViewExpressPresenter(Context context, View view, RenderRequest delegate) {
    this.context = context;
    this.hostView = view;
    this.renderDelegate = delegate;
    // The renderer is created once here and bound to the host view and the request.
    viewRenderer = new ViewRenderer(hostView, renderDelegate);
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
    // Only the start is marked; this presenter records no finish or failure on the tracker.
    renderDelegate.getRenderTracker().startNativeRender();
    viewRenderer.setRenderListener(new RenderListener() {
      @Override
      public void onRenderSuccess(View view, RenderResult result) {
        ExpressRenderListener listener = callback.getListener();
        if (listener == null) return;
        // The renderer is reported as the success source; the callback's view is ignored.
        listener.onRenderSuccess(viewRenderer, result);
      }

      @Override
      public void onRenderFail(int code) {
        ExpressRenderListener listener = callback.getListener();
        if (listener == null) return;
        // Failure goes straight to the listener, ending the chain here.
        listener.onRenderFail(code);
      }
    });
    viewRenderer.render();
    return true;
  }

  public void setExpressData(ExpressData data) {
    viewRenderer.setExpressData(data);
  }
}
