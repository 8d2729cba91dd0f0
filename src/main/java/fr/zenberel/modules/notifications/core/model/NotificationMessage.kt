package fr.zenberel.modules.notifications.core.model

/**
 * A notification the CMS has sent.
 */
data class NotificationMessage(
    val id: Long = 0,
    val title: String? = null
)
