package com.talvirio.sdk.ads.c.e;

/**
 * The result of a promo ad load (PromoAds.loadPromoAds), on the main thread: a() when the ad and
 * its creative are ready, a(code, msg) when the load fails.
 */
public interface a_2 {
    void a();

    /**
     * code is one of PromoAds' ERROR_ values or the server's own error number.
     */
    void a(int code, String msg);
}
