package com.talvirio.sdk.common.context;

/**
 * The app's key and token given to the SDK at init.
 */
public class AppInfo {

    private final String appkey;
    private final String token;

    /**
     * Both values are kept as given, with no check.
     */
    public AppInfo(String appkey, String token) {
        this.appkey = appkey;
        this.token = token;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getToken() {
        return token;
    }
}
