package fr.zenberel.modules.video;

import fr.zenberel.modules.common.config.ClientConfig;

public final class BuildConfig {

  //region **************************************** AUTOMATIC BUILD CONFIG ************************************************

  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.video";
  public static final String BUILD_TYPE = "release";

  //endregion

  //region **************************************** CLIENT CONFIGURATION **********************************************

  /**
   * Root url for acquiring mobile config
   */
  public static final String ZENBEREL_ROOT_URL = "https://cms.example/api";


  /**
   * Id of application
   */
  public static final Integer APP_ID = 3821;

  /**
   * Type of customer
   */
  public static final ClientConfig.CustomerType CUSTOMER_TYPE = ClientConfig.CustomerType.MOUNTAIN;

  /**
   * Default distance unit
   */
  public static final ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = ClientConfig.DistanceUnit.METRIC;

  /**
   * Default temperature unit
   */
  public static final ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = ClientConfig.TemperatureUnit.CELSIUS;

  /**
   * The id of the application that host all resorts info. 0 if not applicable.
   */
  public static final Integer PARENT_APP_ID = 0;

  //endregion

  //region **************************************** MODULE-SPECIFIC CONFIGURATION ****************************************

  /**
   * SkiPlus area
   */
  public static final ClientConfig.ResortArea SKIPLUS_RESORT_AREA = ClientConfig.ResortArea.EU;

  /**
   * SkiPlus resort id
   */
  public static final Integer SKIPLUS_RESORT_ID = 97;

  //endregion

}
