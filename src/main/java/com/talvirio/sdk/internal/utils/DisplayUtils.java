package com.talvirio.sdk.internal.utils;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class DisplayUtils {

    public static float dpToPx(Context context, double dp) {
        // Adding 0.5 rounds when the result is cast to int. For example, 10 dp at density 2.75
        // gives 28.0, so 28 px.
        return (float) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
