package com.talvirio.sdk.utils;

import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;

/**
 * Checks an ad size that a caller passes in; a null or non-positive size is reported.
 */
public class AdSizeValidator {

    public static boolean validate(AdSize adSize) {
        // Both sides must be above 0: 0x50 is invalid and is logged as "0x50".
        boolean valid = adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0;
        if (!valid) {
            AdLogger.error("invalid AdSize: " + (adSize == null ? "null"
                    : adSize.getWidth() + "x" + adSize.getHeight()));
        }
        return valid;
    }
}
