package com.talvirio.sdk.ads.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The SDK's web view base: on destroy it leaves its parent and stops loading first, so a
 * destroyed ad page is neither drawn nor left running.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void destroy() {
        // Detaching first means the view is no longer drawn after destroy. Only a ViewGroup parent
        // can remove it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Loading is stopped before super.destroy, so no page keeps running.
        stopLoading();
        super.destroy();
    }
}
