/*
 * A singleton holds the FirebaseAnalytics set by init. Each track method maps its arguments to one
 * event name and flat name/value pairs for logEvent. logEvent builds a Bundle, logs it, and
 * forwards it only when analytics is set. Flags go out as 1/0 numbers, except health_monitor,
 * which is sent as the text "true" or "false".
 */
package com.talvirio.sdk.other;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvirio.sdk.log.AdLogger;

/**
 * The ads SDK's analytics events, sent to Firebase Analytics once init has run (events before
 * that are only logged). Result codes: -1 start, 0 failure, 1 success.
 */
public class FirebaseLog {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final FirebaseLog INSTANCE = new FirebaseLog();

    /**
     * volatile so a value set by init on one thread is seen by logEvent on another; null until
     * init runs.
     */
    private volatile FirebaseAnalytics analytics;

    public static FirebaseLog getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is handed on, not the one passed in.
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public boolean isFirebaseEnable() {
        return analytics != null;
    }

    /**
     * Sends one event; params are name/value pairs.
     */
    public void logEvent(String name, Object... params) {
        Bundle bundle = new Bundle();
        // Stops before an unpaired last item: with 5 params the pairs are (0,1) and (2,3), and
        // param 4 is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            String key = String.valueOf(params[i]);
            Object value = params[i + 1];
            // Integer types go out as long, Float and Double as double: retryCount 3 becomes 3L
            // and dspPrice 1.5f becomes 1.5.
            if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                // Everything else, Boolean and null included, is sent as text; null becomes
                // "null".
                bundle.putString(key, String.valueOf(value));
            }
        }
        AdLogger.debug("FirebaseLog", name + " " + bundle);
        // Reads the volatile field once, so the null check and the call use the same instance.
        FirebaseAnalytics firebaseAnalytics = analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, bundle);
        }
    }

    public void trackThirdMediationRequestStart(String pid, String thirdPid, boolean healthMonitor, int retryCount, long loadDuration, long loadTime) {
        // health_monitor is sent as text, while the result flag of the next event is sent as 1/0.
        logEvent("third_mediation_request_start", "pid", pid, "third_pid", thirdPid, "health_monitor", String.valueOf(healthMonitor),
                "retry_count", retryCount, "load_duration", loadDuration, "load_time", loadTime);
    }

    public void trackThirdMediationRequest(String pid, String thirdPid, boolean healthMonitor, int retryCount, long loadDuration, boolean success, long loadTime, String error) {
        // A null error is sent as the text "null".
        logEvent("third_mediation_request", "pid", pid, "third_pid", thirdPid, "health_monitor", String.valueOf(healthMonitor),
                "retry_count", retryCount, "load_duration", loadDuration, "result", success ? 1 : 0, "load_time", loadTime, "error", error);
    }

    public void trackThirdMediationShow(String pid, String sourceId) {
        logEvent("third_mediation_show", "pid", pid, "source_id", sourceId);
    }

    public void trackThirdMediationClick(String pid, String sourceId) {
        logEvent("third_mediation_click", "pid", pid, "source_id", sourceId);
    }

    public void trackAppOpenAdsChance(String pid, boolean ready) {
        // ready is sent as 1 or 0.
        logEvent("app_open_chance", "pid", pid, "ready", ready ? 1 : 0);
    }

    public void trackAppOpenAdsChanceMaybe(String pid) {
        logEvent("app_open_chance_maybe", "pid", pid);
    }

    public void trackAppOpenAdsChanceProblem(String pid, String reason) {
        logEvent("app_open_chance_problem", "pid", pid, "reason", reason);
    }

    public void trackAppOpenAdsShow(String pid) {
        logEvent("app_open_show", "pid", pid);
    }

    public void trackBiddingRealRequest(String pid) {
        logEvent("bidding_real_request", "pid", pid);
    }

    /**
     * result follows the class's codes: -1 start, 0 failure, 1 success.
     */
    public void trackBiddingRequest(int result, String pid, String msg) {
        logEvent("bidding_request", "result", result, "pid", pid, "msg", msg);
    }

    /**
     * The floats widen to double, so 0.1f arrives as about 0.100000001, not 0.1.
     */
    public void trackBiddingResult(String pid, int winner, float dspPrice, float otherPrice, String msg) {
        logEvent("bidding_result", "pid", pid, "winner", winner, "dsp_price", dspPrice, "other_price", otherPrice, "msg", msg);
    }

    public void trackBiddingShow(String pid, String source) {
        logEvent("bidding_show", "pid", pid, "source", source);
    }

    public void trackBiddingClick(String pid, String source) {
        logEvent("bidding_click", "pid", pid, "source", source);
    }

    public void trackBiddingShowError(String pid, String source, String msg) {
        logEvent("bidding_show_error", "pid", pid, "source", source, "msg", msg);
    }

    /**
     * createId is sent as long, double or text depending on its runtime type.
     */
    public void trackBiddingVastShowStart(String pid, Object createId) {
        logEvent("bidding_vast_show_start", "pid", pid, "create_id", createId);
    }

    public void trackBiddingVastImpression(String pid, Object createId) {
        logEvent("bidding_vast_impression", "pid", pid, "create_id", createId);
    }

    public void trackVastClick(String pid, String url, String source) {
        logEvent("vast_click", "pid", pid, "url", url, "source", source);
    }

    public void trackVastMediaFinish(String pid, String source) {
        logEvent("vast_media_finish", "pid", pid, "source", source);
    }

    public void trackVastEndCardShow(String pid, String source) {
        logEvent("vast_end_card_show", "pid", pid, "source", source);
    }

    /**
     * result uses the same -1/0/1 codes.
     */
    public void trackOfflineRequest(int result, String pid, String msg) {
        logEvent("offline_request", "result", result, "pid", pid, "msg", msg);
    }

    public void trackOfflineImpTracking(String pid, String mode) {
        logEvent("offline_imp_tracking", "pid", pid, "mode", mode);
    }

    public void trackOfflineClickTracking(String pid, String mode) {
        logEvent("offline_click_tracking", "pid", pid, "mode", mode);
    }

    public void trackOfflineCacheError(String pid, String msg) {
        logEvent("offline_cache_error", "pid", pid, "msg", msg);
    }

    /**
     * result uses the same -1/0/1 codes.
     */
    public void trackOfflinePreLoadResult(int result, String pid) {
        logEvent("offline_preload_result", "result", result, "pid", pid);
    }

    public void trackOfflineShow(String pid) {
        logEvent("offline_show", "pid", pid);
    }

    public void trackOfflineClick(String pid) {
        logEvent("offline_click", "pid", pid);
    }

    public void trackOfflineShowError(String pid, String msg) {
        logEvent("offline_show_error", "pid", pid, "msg", msg);
    }

    public void trackOfflineWebShow(String pid) {
        logEvent("offline_web_show", "pid", pid);
    }

    public void trackOfflineInnerShow(String pid) {
        logEvent("offline_inner_show", "pid", pid);
    }

    public void trackOfflineInnerClick(String pid) {
        logEvent("offline_inner_click", "pid", pid);
    }

    /**
     * available is sent as 1 or 0.
     */
    public void trackOfflineAdAvailable(String pid, boolean available) {
        logEvent("offline_ad_available", "pid", pid, "available", available ? 1 : 0);
    }
}
