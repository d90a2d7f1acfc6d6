/*
 * Holds no state: each call fetches FirebaseAnalytics.getInstance for its Context and hands the
 * values on unchanged, so one object serves both the event and the user-property interfaces.
 */
package com.telnono.sdk.kit.proxy;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnono.sdk.kit.proxy.i.Analytics;
import com.telnono.sdk.kit.proxy.i.UserPropertySetter;

/**
 * Events and user properties backed by Firebase Analytics of the given Context.
 */
public class AnalyticsFirebaseImpl implements Analytics, UserPropertySetter {

    @Override
    public void logEvent(Context context, String eventName, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    @Override
    public void setUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
