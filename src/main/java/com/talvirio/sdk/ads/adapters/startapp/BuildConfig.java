package com.talvirio.sdk.ads.adapters.startapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final Boolean LOG_DEBUG = Boolean.parseBoolean("false");
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.startapp";
  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.startapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 370;
  public static final String VERSION_NAME = "4.8.10.0";
}
