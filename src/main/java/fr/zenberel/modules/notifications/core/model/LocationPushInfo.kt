package fr.zenberel.modules.notifications.core.model

/**
 * The device's last position, for notifications sent to a zone (geo push).
 */
data class LocationPushInfo(
    val registrationId: String,
    val latitude: Double,
    val longitude: Double
)
