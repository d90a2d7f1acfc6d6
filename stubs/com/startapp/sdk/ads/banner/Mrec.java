/*
 * Stand-in for the StartApp SDK: the 300x250 (MREC) banner view (see BannerBase for what it does).
 */
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Color;

import com.startapp.sdk.adsbase.model.AdPreferences;

public class Mrec extends BannerBase {

    public Mrec(Activity activity, AdPreferences preferences, BannerListener listener) {
        super(activity, preferences, listener, Color.rgb(40, 53, 147), "StartApp MREC");
    }
}
