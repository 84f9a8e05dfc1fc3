package com.miveno.mcbuilder;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.miveno.mcbuilder.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 1530;
  public static final String VERSION_NAME = "15.3.0";
  public static final String BTYPE = "GP";
  public static final boolean FREE = false;
}
