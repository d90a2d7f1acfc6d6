package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

/** The view of an express ad that holds what a renderer made. */
public class ExpressContainer extends FrameLayout {

    /**
     * Built in code only. There is no constructor for XML inflation.
     */
    public ExpressContainer(Context context) {
        super(context);
    }
}
