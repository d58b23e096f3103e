package com.galvevio.mobile;

/**
 * Permission name strings, for code that refers to them by constant.
 */
public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    public static final String JPUSH_MESSAGE = "com.galvevio.mobile.permission.JPUSH_MESSAGE";
  }
}
