package com.mimenia.procharts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mimenia.procharts.green";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "green";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.1.2";
}
