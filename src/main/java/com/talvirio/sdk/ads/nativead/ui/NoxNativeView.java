package com.talvirio.sdk.ads.nativead.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container a native ad is shown in.
 */
public class NoxNativeView extends FrameLayout {

    public NoxNativeView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor lets the view be declared in an XML layout.
     */
    public NoxNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
