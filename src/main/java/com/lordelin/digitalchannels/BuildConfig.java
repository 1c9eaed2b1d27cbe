package com.lordelin.digitalchannels;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ipko.digitalchannels";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ipko";
  public static final int VERSION_CODE = 20200214;
  public static final String VERSION_NAME = "1.35";
}
