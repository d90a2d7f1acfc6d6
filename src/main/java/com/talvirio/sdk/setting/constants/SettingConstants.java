package com.talvirio.sdk.setting.constants;

/**
 * The SDK's server addresses. Each endpoint is a path under one server address, read from the
 * system property telnono.server.url when a request is made (so a run can point the SDK at
 * another server), with the production address as default.
 */
public class SettingConstants {

    public static final String SERVER_URL_PROPERTY = "telnono.server.url";

    private static final String DEFAULT_SERVER_URL = "https://ads.sdk.example/";

    public static final String BID_URL = "sdk/bid";

    public static final String BIDDING_CONFIG_HOST = "sdk/bidding/config";

    public static final String REWARD_CALLBACK_URL = "sdk/reward/callback";

    public static String getServerUrl() {
        // Read on every call, so a changed property applies from the next request on.
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        // A trailing "/" is added so paths join with one slash: "x" becomes "x/", and "sdk/bid"
        // resolves to "x/sdk/bid".
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * An absolute url as it is; an endpoint path under the server address.
     */
    public static String resolve(String url) {
        // A null url is returned as null.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A leading "/" is dropped, so "/sdk/bid" resolves the same as "sdk/bid".
        return getServerUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static final String CONFIG_URL = "sdk/config";

    public static final String PROMO_URL = "sdk/promo";
}
