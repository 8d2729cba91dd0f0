package fr.zenberel.skiplus.modules.core;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.skiplus.modules.core";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String ZENBEREL_ROOT_URL = "https://cms.vendor.example/api";
  // Field from default config.
  public static final Integer APP_ID = 0;
  // Field from default config.
  public static final fr.zenberel.modules.common.config.ClientConfig.CustomerType CUSTOMER_TYPE = fr.zenberel.modules.common.config.ClientConfig.CustomerType.MOUNTAIN;
  // Field from default config.
  public static final fr.zenberel.modules.common.config.ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = fr.zenberel.modules.common.config.ClientConfig.DistanceUnit.METRIC;
  // Field from default config.
  public static final fr.zenberel.modules.common.config.ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = fr.zenberel.modules.common.config.ClientConfig.TemperatureUnit.CELSIUS;
  // Field from default config.
  public static final Integer PARENT_APP_ID = 0;
  // Field from default config.
  public static final fr.zenberel.modules.common.config.ClientConfig.ResortArea SKIPLUS_RESORT_AREA = fr.zenberel.modules.common.config.ClientConfig.ResortArea.EU;
  // Field from default config.
  public static final Integer SKIPLUS_RESORT_ID = 97;
}
