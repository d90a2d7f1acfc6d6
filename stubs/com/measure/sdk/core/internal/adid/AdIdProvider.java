/*
 * Stand-in for a measurement SDK's advertising-id provider (the real one asks Google Play
 * services): the advertising id is a random UUID made once per process, as a reset id would be.
 */
package com.measure.sdk.core.internal.adid;

import java.util.UUID;

public class AdIdProvider {

    private static final AdIdProvider INSTANCE = new AdIdProvider();

    private final String adId = UUID.randomUUID().toString();

    public static AdIdProvider getInstance() {
        return INSTANCE;
    }

    public String getAdId() {
        return adId;
    }
}
