package fr.zenberel.modules.notifications.core.model

/**
 * A theme of notifications the CMS sends (news, weather alerts...).
 */
data class NotificationCategory(
    val id: Long = 0,
    val name: String? = null
)
