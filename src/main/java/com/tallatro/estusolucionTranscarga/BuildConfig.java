package com.tallatro.estusolucionTranscarga;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tallatro.estusolucionenviayentrega";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enviayentrega";
  public static final int VERSION_CODE = 94;
  public static final String VERSION_NAME = "1.9.40";
}
