package ru.zaldadex.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String BUILD_TYPE = "debug";

  public static final String APPLICATION_ID = "ru.zaldadex.app";

  public static final int VERSION_CODE = 3;

  public static final String VERSION_NAME = "0.2.1";

  public static final String API_BASE_URL = "http://10.0.2.2:3000/api/v1/";
}
