package com.talvirio.sdk.ads.banner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container a banner ad is shown in.
 */
public class NoxBannerView extends RelativeLayout {

    /**
     * Constructor for creating the view in code; the one below is used when it is inflated from an
     * XML layout.
     */
    public NoxBannerView(Context context) {
        super(context);
    }

    public NoxBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
