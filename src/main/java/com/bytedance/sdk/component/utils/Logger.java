/*
 * Static pass-throughs to android.util.Log at error, info and debug level; the tag, message and
 * throwable go through unchanged, with no filtering.
 */
package com.bytedance.sdk.component.utils;

import android.util.Log;

/** The library's log, over android.util.Log. */
public class Logger {

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
