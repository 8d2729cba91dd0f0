package fr.zenberel.modules.notifications.core.model

import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation

/**
 * The widgets the user keeps on the dashboard of an app, each as its tile reference and its
 * module's description of the user's choice.
 */
data class DashboardsPushInfo(
    val registrationId: String,
    val appId: Int,
    val widgets: List<WidgetCustomizationInformation>
)
