/*
 * One method that logs a named event with a Bundle of parameters.
 */
package com.telnono.sdk.kit.proxy.i;

import android.content.Context;
import android.os.Bundle;

public interface Analytics {
    void logEvent(Context context, String eventName, Bundle params);
}
