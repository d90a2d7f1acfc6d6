/*
 * Turns the URL into an ACTION_VIEW intent and starts it from the given context. Each outcome maps
 * to exactly one listener call: openSuccess, or openFailed with one of three error codes. The
 * listener is optional; with null, only the log line remains.
 */
package com.talvirio.sdk.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.log.AdLogger;

/**
 * Opens an ad's click target (a deep link or a web url) in the app or browser that handles it,
 * and reports whether that worked.
 */
public class AdClickOpener {

    public static final int ERROR_EMPTY_URL = -1;
    public static final int ERROR_NO_HANDLER = -2;
    public static final int ERROR_OPEN = -3;

    public static void open(Context context, OnAdClickOpenListener listener, int openType, String url) {
        AdLogger.log("[AdClickOpener] open type:" + openType + ", url:" + url);
        // A null context or an empty URL fails before parsing, with ERROR_EMPTY_URL.
        if (context == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.openFailed(ERROR_EMPTY_URL, "context or url is empty");
            }
            return;
        }
        try {
            // Trimming keeps surrounding whitespace from spoiling the URI's scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (listener != null) {
                listener.openSuccess();
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.openFailed(ERROR_NO_HANDLER, "no app can open " + url);
            }
        } catch (Exception e) {
            if (listener != null) {
                // String.valueOf passes the text "null" rather than a null message.
                listener.openFailed(ERROR_OPEN, String.valueOf(e.getMessage()));
            }
        }
    }
}
