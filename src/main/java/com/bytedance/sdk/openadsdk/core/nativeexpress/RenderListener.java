/*
 * Single-renderer callback: the produced view with its size, or an error code such as
 * ERROR_NO_DATA.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.RenderResult;

/** What one renderer reports. */
public interface RenderListener {

    void onRenderSuccess(View view, RenderResult result);

    void onRenderFail(int code);
}
