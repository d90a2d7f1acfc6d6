package com.talvirio.sdk.support.utils;

/**
 * Time checks for cached ads.
 */
public class TimeUtils {

    /**
     * Whether less than periodSeconds have passed since time (in milliseconds).
     */
    public static boolean isInPeriod(long time, long periodSeconds) {
        long elapsed = System.currentTimeMillis() - time;
        // A time in the future (negative elapsed) is out of period, and a period of 0 never
        // matches.
        return elapsed >= 0 && elapsed < periodSeconds * 1000L;
    }
}
