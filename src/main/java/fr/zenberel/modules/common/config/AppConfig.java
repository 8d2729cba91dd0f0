/*
 * Holds two feature flags. Geo-push support also needs ClientConfig to be set already and its
 * platform not to be a kiosk.
 */
package fr.zenberel.modules.common.config;

public class AppConfig {
    private final boolean geoPush;
    private final boolean dynamicIcon;

    AppConfig(boolean geoPush, boolean dynamicIcon) {
        this.geoPush = geoPush;
        this.dynamicIcon = dynamicIcon;
    }

    public boolean isGeoPushSupport() {
        return geoPush && !ClientConfig.getInstance().isKiosk();
    }

    public boolean isDynamicIcon() {
        return dynamicIcon;
    }
}
