package com.elnotra.nga.app.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elnotra.telguard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "telguardRel";
  public static final int VERSION_CODE = 18001050;
  public static final String VERSION_NAME = "18.0.0.50";
  public static final String FLAVOR_branding = "telguard";
  public static final String FLAVOR_server = "rel";
}
