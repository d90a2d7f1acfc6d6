package com.talvirio.sdk.ads.adapters.unityads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final Boolean LOG_DEBUG   = DEBUG;
    public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.unityads";
    public static final String BUILD_TYPE = "release";
    @Deprecated
    public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.unityads";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 370;
    public static final String VERSION_NAME = "3.7.5.0";
}
