package fr.zenberel.modules.notifications.core.model

/**
 * The apps (CMS ids) whose notifications the device receives.
 */
data class AppsPushInfo(
    val registrationId: String,
    val appIds: List<Int>
)
