package fr.zenberel.modules.webcam;

import fr.zenberel.modules.common.config.ClientConfig;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.webcam";
  public static final Integer APP_ID = Integer.parseInt("3821");
  public static final String ZENBEREL_ROOT_URL = "https://cms2.vendor.example/cms/api";
  public static final ClientConfig.CustomerType CUSTOMER_TYPE = ClientConfig.CustomerType.valueOf("MOUNTAIN");
  public static final ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = ClientConfig.DistanceUnit.valueOf("METRIC");
  public static final ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = ClientConfig.TemperatureUnit.valueOf("CELSIUS");
  public static final Integer PARENT_APP_ID = Integer.parseInt("0");
  public static final ClientConfig.ResortArea SKIPLUS_RESORT_AREA = ClientConfig.ResortArea.valueOf("EU");
  public static final Integer SKIPLUS_RESORT_ID = Integer.parseInt("97");
}
