package com.mirovel.p2pcam.prolinkmcam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mirovel.p2pcam.prolinkmcam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Kalay_Cam";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.2.6.002";
}
