package com.elnotra.module.vpm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.elnotra.module.vpm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 880;
  public static final String VERSION_NAME = "8.8.0-SNAPSHOT";
  public static final String SDK_VERSION = "18.0.0.7";
}
