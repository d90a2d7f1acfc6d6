package com.talvirio.sdk.common.log;

import com.talvirio.sdk.log.AdLogger;

/**
 * Debug lines of the mediation entry points, written through AdLogger under the caller's tag.
 */
public class DebugLogger {

    /**
     * Only forwards; AdLogger.debug decides whether the line is printed.
     */
    public static void log(String tag, String msg) {
        AdLogger.debug(tag, msg);
    }
}
