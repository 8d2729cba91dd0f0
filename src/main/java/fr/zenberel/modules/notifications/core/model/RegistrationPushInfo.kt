package fr.zenberel.modules.notifications.core.model

/**
 * The device's push registration, as the CMS keeps it: the push id, the app's install id, the
 * platform and the language the notifications are written in.
 */
data class RegistrationPushInfo(
    val registrationId: String,
    val uid: String,
    val platform: String,
    val language: String
)
