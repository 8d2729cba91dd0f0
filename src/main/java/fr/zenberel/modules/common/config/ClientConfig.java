/*
 * Immutable client settings shared as one process-wide instance. set stores it, and getInstance
 * returns it but throws until set has been called. Each boolean query compares a single enum or id
 * field, so callers never handle the enums directly. If an enum field is null, every equality
 * check on it is false and isBeta is true.
 */
package fr.zenberel.modules.common.config;

public class ClientConfig {


    public enum DistanceUnit {
        METRIC, IMPERIAL
    }

    public enum TemperatureUnit {
        CELSIUS, FAHRENHEIT
    }

    public enum CustomerType {
        CITY, MOUNTAIN
    }

    public enum ResortArea {
        EU, US
    }

    public enum Platform {
        MOBILE, KIOSK
    }

    public enum Deployment {
        DEV, BETA, LIVE
    }

    public enum Mode {
        APP, SDK
    }

    public final int parentAppId;

    public final int appId;

    public final String rootUrl;

    private final CustomerType customerType;

    public final int skiPlusResortId;

    private final ResortArea skiPlusResortArea;

    private final DistanceUnit defaultDistanceUnit;

    private final TemperatureUnit defaultTemperatureUnit;

    private final Mode runMode;

    private final Platform platform;

    private final Deployment deployment;

    /**
     * This is shared by every caller through set and getInstance. Nothing here stops it from being
     * replaced after startup.
     */
    private static ClientConfig instance;

    public ClientConfig(int parentAppId, int appId, String rootUrl, CustomerType customerType, int skiPlusResortId,
            ResortArea skiPlusResortArea, DistanceUnit defaultDistanceUnit,
            TemperatureUnit defaultTemperatureUnit, Mode runMode, Platform platform, Deployment deployment) {
        this.parentAppId = parentAppId;
        this.appId = appId;
        this.rootUrl = rootUrl;
        this.customerType = customerType;
        this.skiPlusResortId = skiPlusResortId;
        this.skiPlusResortArea = skiPlusResortArea;
        this.defaultDistanceUnit = defaultDistanceUnit;
        this.defaultTemperatureUnit = defaultTemperatureUnit;
        this.runMode = runMode;
        this.platform = platform;
        this.deployment = deployment;

    }

    public boolean isDefaultTemperatureUnitCelsius() {
        return defaultTemperatureUnit == TemperatureUnit.CELSIUS;
    }

    public boolean isDefaultDistanceUnitMetric() {
        return defaultDistanceUnit == DistanceUnit.METRIC;
    }

    public boolean isCustomerTypeMountain() {
        return customerType == CustomerType.MOUNTAIN;
    }

    public boolean isSDKMode() {
        return runMode == Mode.SDK;
    }

    /**
     * A resort id of zero marks no resort. Any other value, negative ones included, counts as a
     * resort.
     */
    public boolean isNotResort() {
        return skiPlusResortId == 0;
    }

    /**
     * This is true for both DEV and BETA, so a dev deployment also counts as beta. isDev narrows
     * the check to DEV alone.
     */
    public boolean isBeta() {
        return deployment != Deployment.LIVE;
    }

    public boolean isDev() {
        return deployment == Deployment.DEV;
    }

    public boolean isKiosk() {
        return platform == Platform.KIOSK;
    }

    public boolean isAppEU() {
        return skiPlusResortArea == ResortArea.EU;
    }

    public boolean isAppUS() {
        return skiPlusResortArea == ResortArea.US;
  }

    public Deployment getDeployment() {
        return deployment;
    }

    public Platform getPlatform() {
        return platform;
    }

    /**
     * Any earlier instance is overwritten. Passing null makes later getInstance calls throw again.
     */
    public static void set(ClientConfig instance) {
        ClientConfig.instance = instance;
    }

    public static ClientConfig getInstance() {
        if (instance == null) {
            // This exception is unchecked, so code that reads the config before startup has stored
            // it fails at that call.
            throw new RuntimeException("Client Configuration not initialized");
        }

        return instance;
    }
}
