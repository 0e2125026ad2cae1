package com.calvitec.prestadores.iboltt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvitec.prestadores.iboltt";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 187;
  public static final String VERSION_NAME = "1.8.7";
}
