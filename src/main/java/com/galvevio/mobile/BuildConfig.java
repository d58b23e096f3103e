package com.galvevio.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
