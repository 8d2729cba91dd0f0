package fr.zenberel.modules.notifications.core.model

/**
 * A country or zone that notifications may be sent to.
 */
data class Zone(
    val id: Long = 0,
    val name: String? = null
)
