package com.bytedance.sdk.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's connection, from ConnectivityManager. */
public class NetUtils {

    /** No connection, as ConnectivityManager's hidden TYPE_NONE. */
    public static final int TYPE_NONE = -1;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The ConnectivityManager type of the connected network, or TYPE_NONE. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Same test as isNetworkAvailable, so TYPE_NONE also covers a network that is not yet
        // connected.
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that reads as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
