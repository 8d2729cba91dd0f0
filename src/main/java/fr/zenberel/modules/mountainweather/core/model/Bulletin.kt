package fr.zenberel.modules.mountainweather.core.model

import java.io.Serializable

/**
 * Free-text weather bulletin; each section may be absent.
 */
class Bulletin : Serializable {

    val comment: String? = null
    val today: String? = null
    val tomorrow: String? = null
    val week: String? = null

    /**
     * Returns true when every bulletin text is null or blank.
     */
    fun isEmpty() = (comment.isNullOrBlank() && today.isNullOrBlank() && tomorrow.isNullOrBlank() && week.isNullOrBlank())
}
