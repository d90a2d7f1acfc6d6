package com.talvirio.sdk.ads.nativead.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area of a native ad that holds its image or video.
 */
public class NoxMediaView extends FrameLayout {

    public NoxMediaView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor lets the view be declared in an XML layout.
     */
    public NoxMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
