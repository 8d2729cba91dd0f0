/*
 * Collects the visible widgets' customization from the current dashboard and posts it, with the
 * context, as a CustomizationEvent on the default EventBus. The sending is left to whichever
 * subscriber handles that event. The manager is a lazily created singleton with no state of its
 * own.
 */
package fr.zenberel.modules.common.userpreference;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation;

/**
 * The user's preferences that the server keeps: what the user put on the dashboard. They are
 * handed, as a CustomizationEvent on the default EventBus, to the module that sends them.
 */
public class UserPreferenceManager {

    /**
     * The dashboard's widgets as the user arranged them, to send now.
     */
    public static class CustomizationEvent {

        private final Context context;
        private final List<WidgetCustomizationInformation> widgetCustomizations;

        public CustomizationEvent(Context context, List<WidgetCustomizationInformation> widgetCustomizations) {
            this.context = context;
            this.widgetCustomizations = widgetCustomizations;
        }

        public Context getContext() {
            return context;
        }

        public List<WidgetCustomizationInformation> getWidgetCustomizations() {
            return widgetCustomizations;
        }
    }

    private static UserPreferenceManager instance;

    private UserPreferenceManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserPreferenceManager getInstance() {
        if (instance == null) {
            instance = new UserPreferenceManager();
        }
        return instance;
    }

    /**
     * Sends the dashboard's customization now, without waiting for the next regular sending.
     */
    public void forceCustomizationSend(Context context) {
        // The dashboard is only asked for once Config is loaded; before that there is no dashboard
        // to read.
        Dashboard dashboard = Config.isLoaded() ? DashboardManager.getInstance().getDashboard() : null;
        // With no dashboard the list is empty, never null.
        List<WidgetCustomizationInformation> customizations = dashboard != null
                ? dashboard.getAllVisibleWidgetCustomization(context)
                : Collections.<WidgetCustomizationInformation>emptyList();
        // Posted even when the list is empty; a subscriber registered on the default bus receives
        // it.
        EventBus.getDefault().post(new CustomizationEvent(context, customizations));
    }
}
