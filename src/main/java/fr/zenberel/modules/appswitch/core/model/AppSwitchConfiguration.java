/*
 * Reads the app switch settings once, in the constructor, from the source's arguments, and keeps
 * them in final fields that only getters expose. Being Serializable, the whole object can be
 * stored or passed on as one value.
 */
package fr.zenberel.modules.appswitch.core.model;

import fr.zenberel.modules.common.config.Source;

import java.io.Serializable;

/**
 * The app switch source's arguments: whether favourites may receive notifications, and the texts
 * of the switcher's screen.
 */
public class AppSwitchConfiguration implements Serializable {

    private final boolean activatedNotifications;
    private final String searchHint;
    private final String aroundMeTitle;
    private final String favoritesTitle;
    private final String geolocationMessage;

    /**
     * The source must not be null, since every field is read from it.
     */
    public AppSwitchConfiguration(Source source) {
        // Without an activatedNotifications argument, notifications stay off.
        activatedNotifications = source.getBoolean("activatedNotifications", false);
        searchHint = source.getString("searchHint");
        aroundMeTitle = source.getString("aroundMeTitle");
        favoritesTitle = source.getString("favoritesTitle");
        geolocationMessage = source.getString("geolocationMessage");
    }

    public boolean isActivatedNotifications() {
        return activatedNotifications;
    }

    public String getSearchHint() {
        return searchHint;
    }

    public String getAroundMeTitle() {
        return aroundMeTitle;
    }

    public String getFavoritesTitle() {
        return favoritesTitle;
    }

    public String getGeolocationMessage() {
        return geolocationMessage;
    }
}
