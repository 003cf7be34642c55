package com.mm.android.direct.gdmssphone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mm.android.direct.pmobplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Plus";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "2.6";
}
