package com.fenlebex.wpos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenlebex.wpos";
  public static final String BUILD_TYPE = "release";
  public static final int EMV_VERSION = 1;
}
