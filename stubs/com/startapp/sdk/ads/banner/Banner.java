/*
 * Stand-in for the StartApp SDK: the banner view of any size (see BannerBase for what it does).
 */
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Color;

import com.startapp.sdk.adsbase.model.AdPreferences;

public class Banner extends BannerBase {

    public Banner(Activity activity, AdPreferences preferences, BannerListener listener) {
        super(activity, preferences, listener, Color.rgb(0, 105, 92), "StartApp banner");
    }
}
