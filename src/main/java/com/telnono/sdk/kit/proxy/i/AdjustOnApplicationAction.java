/*
 * Hooks for application create, given an app token and environment, and for application terminate.
 */
package com.telnono.sdk.kit.proxy.i;

import android.app.Application;

public interface AdjustOnApplicationAction {
    void onApplicationCreate(Application application, String adjustAppToken, String environment);
    void onApplicationTerminate(Application application);
}
