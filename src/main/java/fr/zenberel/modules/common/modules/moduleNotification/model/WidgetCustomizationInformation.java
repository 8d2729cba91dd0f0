/*
 * Holds one widget's tile reference and a text about the user's choice. Both are final, so an
 * instance never changes after construction.
 */
package fr.zenberel.modules.common.modules.moduleNotification.model;

import java.io.Serializable;

/**
 * What one dashboard widget shows, as sent with the user's preferences: the widget's tile
 * reference and its module's description of the user's choice.
 */
public class WidgetCustomizationInformation implements Serializable {

    private final long tileReference;
    private final String information;

    public WidgetCustomizationInformation(long tileReference, String information) {
        this.tileReference = tileReference;
        this.information = information;
    }

    public long getTileReference() {
        return tileReference;
    }

    public String getInformation() {
        return information;
    }
}
