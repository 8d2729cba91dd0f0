/*
 * Holds one dashboard's settings from the configuration: a fixed reference and customization
 * level, and a widget list that starts empty. That list is filled through the one getWidgetHolders
 * returns. It is the object's own list, so changes made through it show to every reader.
 */
package fr.zenberel.modules.common.dashboard;

import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard as the configuration sets it up: its widgets and what the user may change. The
 * reference names the place where the user's changes are saved.
 */
public class DashboardConfiguration {

    public final String reference;

    public final DashboardCustomization customization;

    private final List<WidgetHolder> widgetHolders = new ArrayList<>();

    public DashboardConfiguration(String reference, DashboardCustomization customization) {
        this.reference = reference;
        this.customization = customization;
    }

    public List<WidgetHolder> getWidgetHolders() {
        return widgetHolders;
    }
}
