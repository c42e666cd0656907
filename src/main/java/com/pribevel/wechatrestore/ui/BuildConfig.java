package com.pribevel.wechatrestore.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.examplevendor.docconverter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "examplevendor_yingyongbao";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "104";
}
