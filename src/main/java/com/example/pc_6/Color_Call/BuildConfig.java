package com.example.pc_6.Color_Call;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iApp.call.screen.theme";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.0.3";
  public static final int VERSION_CODE = 53;
}
