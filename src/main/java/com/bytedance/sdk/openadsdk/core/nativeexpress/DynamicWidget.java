package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

/** The root view of a rendered dynamic template. */
public class DynamicWidget extends FrameLayout {

    /**
     * Built in code only. There is no constructor for XML inflation.
     */
    public DynamicWidget(Context context) {
        super(context);
    }
}
