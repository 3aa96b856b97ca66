package com.dortevik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortevik";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.3.5";
  public static final String APP_BASE_ENDPOINT = "https://app.example/";
  public static final String CHAT_BASE_ENDPOINT = "https://chat.app.example:8022/";
  public static final String SOCKET_BASE_ENDPOINT = "https://chat.app.example:8018/";
  public static final Boolean showHttpLog = false;
}
