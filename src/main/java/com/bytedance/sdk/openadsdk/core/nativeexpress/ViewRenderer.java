/*
 * Prepares the host view given at construction as the ad's view. It takes the ad size from the
 * RenderRequest through DeviceInfo.toDynamicSize, sets that as the view's minimum size, tags the
 * view with the express content and reports to the RenderListener. Set the listener and the
 * express data before calling render.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.util.Size;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.RenderResult;
import com.bytedance.sdk.openadsdk.core.nativeexpress.render.RenderRequest;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;

/** Renders an express ad as the app's native host view, at the ad's size. */
public class ViewRenderer {

    /** The ad has no express data to show. */
    public static final int ERROR_NO_DATA = 101;

    private final View hostView;
    private final RenderRequest request;
    private RenderListener listener;
    private ExpressData expressData;

    public ViewRenderer(View hostView, RenderRequest request) {
        this.hostView = hostView;
        this.request = request;
    }

    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setExpressData(ExpressData data) {
        this.expressData = data;
    }

    public void render() {
        // A missing host view is reported with the same ERROR_NO_DATA code as missing data.
        if (hostView == null || expressData == null) {
            listener.onRenderFail(ERROR_NO_DATA);
            return;
        }
        Size size = DeviceInfo.toDynamicSize(request.getAdSize());
        // Only minimums are set, so the layout may still make the view larger.
        hostView.setMinimumWidth(size.getWidth());
        hostView.setMinimumHeight(size.getHeight());
        hostView.setTag(expressData.content);
        listener.onRenderSuccess(hostView, new RenderResult(size.getWidth(), size.getHeight()));
    }
}
