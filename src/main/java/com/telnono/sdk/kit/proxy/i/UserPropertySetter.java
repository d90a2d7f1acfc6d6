/*
 * Sets one named user property to a string value, given a Context.
 */
package com.telnono.sdk.kit.proxy.i;

import android.content.Context;

public interface UserPropertySetter {
    void setUserProperty(Context context, String name, String value);
}
