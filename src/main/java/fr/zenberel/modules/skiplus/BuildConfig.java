package fr.zenberel.modules.skiplus;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.skiplus";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final Integer APP_ID = 3821;
  // Field from default config.
  public static final ClientConfig.CustomerType CUSTOMER_TYPE = ClientConfig.CustomerType.MOUNTAIN;
  // Field from default config.
  public static final ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = ClientConfig.DistanceUnit.METRIC;
  // Field from default config.
  public static final ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = ClientConfig.TemperatureUnit.CELSIUS;
  // Field from default config.
  public static final String ZENBEREL_ROOT_URL = "https://cms.vendor.example/api";
  // Field from default config.
  public static final Integer PARENT_APP_ID = 0;
  // Field from default config.
  public static final ClientConfig.ResortArea SKIPLUS_RESORT_AREA = ClientConfig.ResortArea.EU;
  // Field from default config.
  public static final Integer SKIPLUS_RESORT_ID = 97;
}
