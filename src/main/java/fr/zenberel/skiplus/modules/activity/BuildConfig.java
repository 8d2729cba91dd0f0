package fr.zenberel.skiplus.modules.activity;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * Generated build configuration.
 */
public final class BuildConfig {
    /**
     * Whether this is a debug build
     */
    public static final boolean DEBUG = false;
    /**
     * Package name of this library
     */
    public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.skiplus.modules.activity";
    /**
     * Build type: release
     */
    public static final String BUILD_TYPE = "release";
    /**
     * Contains the 'root' Url for Lumi+ connection
     */
    public static final String ZENBEREL_ROOT_URL =  "https://cms2.vendor.example/platform/api";
    /**
     * Contains the Lumi+ application id
     */
    public static final Integer APP_ID =  0;
    /**
     * Contains the Lumi+ customer type.
     */
    public static final ClientConfig.CustomerType CUSTOMER_TYPE =  ClientConfig.CustomerType.MOUNTAIN;
    /**
     * Contains the Lumi+ distance unit. Default value is Metric (km unit)
     */
    public static final ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT =  ClientConfig.DistanceUnit.METRIC;
    /**
     * Contains the Lumi+ temperature unit. Default value is Celsius (°C unit)
     */
    public static final ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = ClientConfig.TemperatureUnit.CELSIUS;

    /**
     * Contains the Lumi+ parent application id
     */
    public static final Integer PARENT_APP_ID =  0;
    /**
     * Contains the Resort area where is positioned the resort
     */
    public static final ClientConfig.ResortArea SKIPLUS_RESORT_AREA = ClientConfig.ResortArea.EU;
    /**
     * Contains the Lumi+ resort id
     */
    public static final Integer SKIPLUS_RESORT_ID = 97;
}
